package com.c3d.gui.draw2d;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Collects four filter strings and hands them to the canvas when Apply is pressed.
 */
public class FilterDialog extends JFrame 
                          implements ActionListener
{
    /**
     * names and fields are parallel, and their order is the order of the strings passed to
     * setFilterStrings.
     */
    private static String[] names = {"First", "Second", "Third", "Fourth"};
    private static int nFilters = names.length;
    private static int fieldLength = 20;

    private JLabel[] labels = new JLabel[nFilters];
    private final JTextField[] fields = new JTextField[nFilters];
    private WVDrawCanvas tgt;
    
    public FilterDialog(WVDrawCanvas tgt)
    {
        super("HIPS filters");
        
        this.tgt = tgt;
        
// create the labels and text fields
        for (int i = 0; i < nFilters; i++)
        {
            labels[i] = new JLabel(names[i] + " filter");
            fields[i] = new JTextField(fieldLength);
        }
        
// layout the labels
        JPanel labelPane = new JPanel();
        // Both panes use one column with any number of rows, so label i lines up with field i.
        labelPane.setLayout(new GridLayout(0, 1));

// layout the text fields
        JPanel fieldPane = new JPanel();
        fieldPane.setLayout(new GridLayout(0, 1));
        
        for (int i = 0; i < nFilters; i++)
        {
            labelPane.add(labels[i]);
            fieldPane.add(fields[i]);
        }
        
        JPanel contentPane = new JPanel();
        contentPane.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        contentPane.setLayout(new BorderLayout());

        contentPane.add(labelPane, BorderLayout.WEST);
        contentPane.add(fieldPane, BorderLayout.EAST);

        JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new FlowLayout());

// add an "apply" button and an event handler        
        JButton button = new JButton("Apply");
        buttonPane.add(button);
        // Apply is handled by this frame's actionPerformed and leaves the window open.
        button.addActionListener(this);

// add a "cancel" button and hide the window when it is pressed        
        button = new JButton("Cancel");
        buttonPane.add(button);

        button.addActionListener(
            new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Cancel only hides the frame, so the fields keep their text for the next time
                    // it is shown.
                    FilterDialog.this.setVisible(false);
                }
            });

        contentPane.add(buttonPane, BorderLayout.SOUTH);
        setContentPane(contentPane);

// pack the window around all our components
// don't add a listener--this way the frame can be hidden and reused
        pack();
    }
    
    public void actionPerformed(ActionEvent e)
    {
    	// All four entries are sent every time, with blank fields included as empty strings.
    	String [] strings = new String[nFilters];
    
// get all the filter text strings
    	for (int i = 0; i < nFilters; i++)
        {
        	strings[i] = fields[i].getText();
        }
        
        // With no canvas, as in main, there is nothing to hand them to.
        if (tgt != null)
            tgt.setFilterStrings(strings);
    }
    
    public static void main(String[] args)
    {
        FilterDialog fred = new FilterDialog(null);
        fred.setVisible(true);
    }
}
