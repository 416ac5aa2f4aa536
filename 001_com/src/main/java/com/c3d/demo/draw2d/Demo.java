/*
 * Builds a Swing window showing a scrollable WVDrawCanvas, with a File/Edit menu bar above it and
 * a toolbar. Menu items are made by addItem, which registers the frame as their listener, so every
 * menu choice goes through one actionPerformed that picks its action by the item's label. Open
 * loads a HIPS image chosen in a file dialog and passes it to the canvas. The Parameters and
 * Filters dialogs are created on first use and then reused. Toolbar buttons have their own
 * listeners and act on the canvas directly, and main selects the look and feel before building and
 * showing the frame.
 */
package com.c3d.demo.draw2d;

import com.c3d.gui.draw2d.DrawCanvas;
import com.c3d.gui.draw2d.EditDialog;
import com.c3d.gui.draw2d.FilterDialog;
import com.c3d.gui.draw2d.WVDrawCanvas;
import com.c3d.image.hips.HIPS;
import com.c3d.image.hips.HipsHeader;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 *  A simple demo frame with a menu, a toolbar and a draw canvas.
*/
public class Demo extends JFrame implements ActionListener
{
  private JScrollPane scrollPane;
  private JMenuBar menuBar;
  private JMenu fileMenu;
  private JMenu editMenu;
  private EditDialog editDialog = null;
  private FilterDialog filterDialog = null;
  private WVDrawCanvas canvas = null;

  public Demo()
  {
    super("Draw2d demo");
    setSize(300, 200);
    setBackground(Color.gray);

    // This will contain the menu bar.
    menuBar = new JMenuBar();
    setJMenuBar(menuBar);

    fileMenu = new JMenu("File");
    fileMenu.setMnemonic('F');
    menuBar.add(fileMenu);

    // Create the file menu.
    addItem(fileMenu, "Open...", 'o');
    fileMenu.addSeparator();
    // A key of 0 tells addItem to set no mnemonic, so Exit has none.
    addItem(fileMenu, "Exit", 0);

    // Make up the edit menu.
    editMenu = new JMenu("Edit");
    editMenu.setMnemonic('E');
    menuBar.add(editMenu);

    addItem(editMenu, "Parameters...", 'p');
    addItem(editMenu, "Filters...", 'f');

    // Create a panel to hold it all.
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    getContentPane().add(topPanel);

    // Create the scrolled draw canvas.
    JViewport port;

    scrollPane = new JScrollPane();
    port = scrollPane.getViewport();

    canvas = new WVDrawCanvas(new Dimension(400, 400));
    canvas.setMaximumSize(new Dimension(500, 500));
    canvas.setBorder(new LineBorder(Color.red));
    // Making the canvas the viewport's view is what lets the scroll pane scroll it when it is
    // larger than the window.
    port.setView(canvas);

    topPanel.add(scrollPane, "Center");

    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    
    // addButtons reads the canvas field for the message callback, so canvas must be assigned
    // before this call.
    addButtons(toolBar, canvas);
    topPanel.add(toolBar, "North");
  }


  //Event Handling -----------------------------------------------------------------------
  public void actionPerformed(ActionEvent e)
  {
    System.out.println(e);
    // A JMenuItem's action command defaults to its text, so renaming a menu label in the
    // constructor requires changing the matching string below.
    String what = e.getActionCommand();
    if (what.equals("Exit"))
    {
      System.exit(0);
    }
    else if (what.equals("Open..."))
    {
      System.out.println("Open...");
      FileDialog fd = new FileDialog(this, null, FileDialog.LOAD);
      fd.show();
      System.out.println("File chosen is: " + fd.getDirectory() + fd.getFile());
      // Both parts are null when the user cancels the dialog, in which case nothing is loaded.
      if ((null != fd.getDirectory()) && (null != fd.getFile()))
      {
        String fileName = fd.getDirectory() + fd.getFile();
        HipsHeader hdr = null;

        try
        {
          hdr = HIPS.loadImage(fileName);
        }
        catch (Exception ee)
        {
          System.out.println("Failed to load: " + fileName + " (" + ee + ")");
        }
        // If loadImage throws, hdr is still null at this point and null is what the canvas
        // receives.
        canvas.setImage(hdr);

      } // if we got an image
    } // we want to open a file.
    else if (what.equals("Parameters..."))
    {
      // The dialog is built once on first request and kept in the field, so later requests show
      // the same instance.
      if (null == editDialog)
      {
        editDialog = new EditDialog(canvas);
      }
      editDialog.setVisible(true);
      System.out.println("Parameters");
    } // parameter dialog
    else if (what.equals("Filters..."))
    {
      if (null == filterDialog)
      {
        filterDialog = new FilterDialog(canvas);
      }
      filterDialog.setVisible(true);
    } // filter dialog
  } // actionPerformed


  //Add the buttons.
  public void addButtons(JToolBar toolBar, final WVDrawCanvas panel)
  {
    JButton button = new JButton("Zoom");
    toolBar.add(button);
    button.setToolTipText("Zoom the image by 2");
    button.setAlignmentY(0.5f);
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // This sets an absolute scale of 2.0 rather than multiplying, so pressing Zoom twice
        // leaves the scale at 2.0; Shrink sets it back to 1.0.
        panel.setImageScale(2.0);
      }
    });

    button = new JButton("Shrink");
    toolBar.add(button);
    button.setToolTipText("Shrink the image by 2");
    button.setAlignmentY(0.5f);
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        panel.setImageScale(1.0);
      }
    });
    toolBar.addSeparator();

    button = new JButton("-");
    toolBar.add(button);
    button.setToolTipText("Go back to the previous image");
    button.setAlignmentY(0.5f);
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The index is stepped by one with no bounds check here; any limit is left to
        // setImageIndex.
        int idx = panel.getImageIndex();
        panel.setImageIndex(idx - 1);
      }
    });
    button = new JButton("+");
    toolBar.add(button);
    button.setToolTipText("Advance to the next image");
    button.setAlignmentY(0.5f);
    button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        int idx = panel.getImageIndex();
        panel.setImageIndex(idx + 1);
      }
    });

    toolBar.addSeparator();
    // Declared final so the anonymous callback below can capture it; its background is copied from
    // the last button so it matches the toolbar.
    final JTextField label = new JTextField("Hello");
    label.setBackground(button.getBackground());
    label.setEditable(false);
    toolBar.add(label);
    // The canvas reports status text through this callback, which shows it in the read-only field.
    canvas.setMessageProc(new DrawCanvas.TextMessageAction(){
        public void execute(String s) 
        {
          label.setText(s);
        }
      });
  } // addButtons


  public void addItem(JMenu menu, String name, int key)
  {
    JMenuItem item = new JMenuItem(name);

    if (0 != key)
    {
      item.setMnemonic(key);
    }
    menu.add(item);
    // The frame itself is the listener, so every menu item is handled by actionPerformed.
    item.addActionListener(this);
  } // addItem


  public static void main(String[] args)
  {
    try
    {
      UIManager.LookAndFeelInfo info = null;
      UIManager.LookAndFeelInfo[] laf = UIManager.getInstalledLookAndFeels();
      // The loop keeps the last installed look and feel named Windows; if none matches, info stays
      // null and the default is kept.
      for (int i = 0; i < laf.length; i++)
      {
        String nm = laf[i].getName();

        if (nm.equals("Windows"))
        {
          info = laf[i];
        }
      }
      if (null != info)
      {
        UIManager.setLookAndFeel(info.getClassName());
      }
    }
    catch (Exception e)
    {
      // A failure to set the look and feel is only printed, and the frame is still created and
      // shown.
      System.out.println(e);
    }

    Demo mainFrame = new Demo();

    mainFrame.setVisible(true);
  } // main


} // Demo
