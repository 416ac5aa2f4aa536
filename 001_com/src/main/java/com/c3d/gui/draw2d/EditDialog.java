/*
 * Shows a window of three sliders for gamma and the lower and upper display bounds, and hands
 * their values to a WVDrawCanvas through setImageParameters. Each slider registers this window as
 * its change listener; stateChanged reads all three sliders on any change, rescales gamma by 100
 * and both bounds by 255, and sends them together once no slider is still being dragged. With a
 * null canvas, as main builds it, the window works but nothing is sent.
 */
package com.c3d.gui.draw2d;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;

public class EditDialog extends JFrame
              implements ChangeListener
{
    private JSlider scrollerGamma;
    private JSlider scrollerLB;
    private JSlider scrollerUB;
    private JLabel labelGamma;
    private JLabel labelLB;
    private JLabel labelUB;
    private JPanel topPanel;
    private WVDrawCanvas panel;

    public EditDialog(WVDrawCanvas panel)
    {
	super();
	
        setTitle("Image Display Parameters");
        setSize(330, 280);
        setBackground(Color.gray);
        
        this.panel = panel;
        
// create single panel within frame to put all components into
        topPanel = new JPanel();
        // Zero rows with one column stacks each label and slider vertically in the order they are
        // added.
        topPanel.setLayout(new GridLayout(0, 1));
        getContentPane().add(topPanel);

// set up a label
        labelGamma = new JLabel("Gamma");
        labelGamma.setAlignmentX(Component.LEFT_ALIGNMENT);
        labelGamma.setAlignmentY(Component.BOTTOM_ALIGNMENT);
        labelGamma.setHorizontalTextPosition(SwingConstants.LEFT);
        topPanel.add(labelGamma);

        // Gamma is kept in hundredths: the range 0 to 400 maps to 0.0 to 4.0, starting at 1.0.
        scrollerGamma = new JSlider(JSlider.HORIZONTAL, 0, 400, 100);
        setSliderParams(scrollerGamma, 20, 35, 290, 40, 100, 20, true, true);
        topPanel.add(scrollerGamma);

        labelLB = new JLabel("Lower Bound");
        topPanel.add(labelLB);
        
        // Bounds use 0 to 255, one step per pixel level; stateChanged divides by 255 to get 0.0 to
        // 1.0.
        scrollerLB = new JSlider(JSlider.HORIZONTAL, 0, 255, 0);
        setSliderParams(scrollerLB, 20, 95, 290, 40, 40, 10, true, true);
        topPanel.add(scrollerLB);

        labelUB = new JLabel("Upper Bound");
        topPanel.add(labelUB);
        
        scrollerUB = new JSlider(JSlider.HORIZONTAL, 0, 255, 255);
        setSliderParams(scrollerUB, 20, 155, 290, 40, 40, 10, true, true);
        topPanel.add(scrollerUB);
    }

    public static void main(String[] args)
    {
	EditDialog fred = new EditDialog(null);
	fred.setVisible(true);
    }

    /**
     * Sets tick spacing and painting, and registers this window as the slider's change listener.
     */
    private void setSliderParams(JSlider slider,
        int x, int y, int w, int h, 
        int majorTick, int minorTick,
        boolean paintTicks, boolean paintLabels)
    {
        slider.setMajorTickSpacing(majorTick);
        slider.setMinorTickSpacing(minorTick);
        slider.setPaintTicks(paintTicks);
        slider.setPaintLabels(paintLabels);
        slider.addChangeListener(this);
    }

/**
 * Implements ChangeListener.
 * 
 * Handle the change event from the image editor slider.
 *
 */
    
    public void stateChanged(ChangeEvent event)
    {
        if (event.getSource() == scrollerGamma ||
            event.getSource() == scrollerLB ||
            event.getSource() == scrollerUB)
        {
            int iGamma = scrollerGamma.getValue();
            int iLB = scrollerLB.getValue();
            int iUB = scrollerUB.getValue();
            
            // For example, sliders at 150, 51 and 255 give gamma 1.5, lower bound 0.2 and upper
            // bound 1.0.
            double dGamma = (double)iGamma / 100;
            double dLB = (double)iLB / 255;
            double dUB =(double) iUB / 255;
            
            // Waiting until no slider reports getValueIsAdjusting keeps the canvas from being
            // updated at every step of a drag.
            if (panel != null && 
                !scrollerGamma.getValueIsAdjusting() &&
                !scrollerLB.getValueIsAdjusting() &&
                !scrollerUB.getValueIsAdjusting())
                    panel.setImageParameters(dGamma, dLB, dUB);
        }
    }
}
