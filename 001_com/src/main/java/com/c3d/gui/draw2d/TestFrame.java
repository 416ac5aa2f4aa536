/*
 * Builds a Swing window that holds a WVDrawCanvas inside a scroll pane, with a File/Edit menu bar
 * and a toolbar above it. Every menu item reports to actionPerformed, which dispatches on the
 * item's text to load a HIPS file into the canvas, exit, or show parameter and filter dialogs
 * bound to the canvas. Toolbar buttons call the canvas directly to change its display scale or
 * image index. A read-only text field shows status messages that the canvas sends back through a
 * callback.
 */
package com.c3d.gui.draw2d;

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
 * TestFrame is a frame used to test the DrawCanvas component.
 *
 */
public class TestFrame extends JFrame implements ActionListener {

  private JScrollPane scrollPane;
  private JMenuBar menuBar;
  private JMenu fileMenu;
  private JMenu editMenu;
  
  private EditDialog editDialog = null;
  private FilterDialog filterDialog = null;
  private WVDrawCanvas canvas = null;
 
  public TestFrame() {
    super("Alex's test");
    setSize(300,200);
    setBackground(Color.gray);
    menuBar = new JMenuBar();
    setJMenuBar(menuBar);
    fileMenu = new JMenu("File");
    fileMenu.setMnemonic('F');
    menuBar.add(fileMenu);
    addItem(fileMenu,"Open...",'o');
    fileMenu.addSeparator();
    addItem(fileMenu,"Exit",0);
    editMenu = new JMenu("Edit");
    editMenu.setMnemonic('E');
    menuBar.add(editMenu);
    addItem(editMenu,"Parameters...",'p');
    addItem(editMenu,"Filters...",'f');
    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout());
    getContentPane().add(topPanel);
    scrollPane = new JScrollPane();
    JViewport port = scrollPane.getViewport();
    // The WVDrawCanvas constructor already loads a sample image, adds demo shapes and installs its
    // mouse bindings, so the canvas responds before any file is opened.
    canvas = new WVDrawCanvas(new Dimension(400,400));
    canvas.setMaximumSize(new Dimension(500,500));
    canvas.setBorder(new LineBorder(Color.red));
    port.setView(canvas);
    topPanel.add(scrollPane,BorderLayout.CENTER);
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    // addButtons reads the field canvas, not only its panel argument, so this call must stay after
    // canvas is assigned.
    addButtons(toolBar, canvas);
    topPanel.add(toolBar,BorderLayout.NORTH);
  }
  
  public void actionPerformed(ActionEvent e) {
    System.out.println(e);
    String what = e.getActionCommand();
    // Dispatch compares the action command, which for these items is the label text given to
    // addItem, so a renamed label must be changed in both places.
    if (what.equals("Exit"))
      System.exit(0);
    else if (what.equals("Open...")) {
      System.out.println("Open...");
      FileDialog fd = new FileDialog(this,null,FileDialog.LOAD);
      fd.show();
      System.out.println("File chosen is: " + fd.getDirectory() + fd.getFile());
      // Both parts are null when the user cancels, and then the current image is left alone.
      if (fd.getDirectory() != null && fd.getFile() != null) {
        String fileName = fd.getDirectory() + fd.getFile();
        HipsHeader hdr = null;
        try {
          hdr = HIPS.loadImage(fileName);
        }
        catch (Exception ee) {
          System.out.println("Failed to load: " + fileName + " (" + ee + ")");
        }
        // This also runs when loading failed; hdr is then null, and setImage still replaces the
        // previous target with an empty one.
        canvas.setImage(hdr);
      }
    }
    else if (what.equals("Parameters...")) {
      // Each dialog is built once on first use and then reshown, so it stays tied to the same
      // canvas.
      if (editDialog == null)
        editDialog = new EditDialog(canvas);
      editDialog.setVisible(true);
      System.out.println("Parameters");
    }
    else if (what.equals("Filters...")) {
      if (filterDialog == null)
        filterDialog = new FilterDialog(canvas);
      filterDialog.setVisible(true);
    }
  }
  
  public void addButtons(JToolBar toolBar, final WVDrawCanvas panel) {
    
    // Zoom button
    JButton button = new JButton("Zoom");
    toolBar.add(button);
    button.setToolTipText("Zoom the image by 2");
    button.setAlignmentY(0.5f);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Scale is set absolutely, not multiplied, so repeated presses stay at 2.0, and Shrink
        // returns to 1.0.
        panel.setImageScale(2.0);
      }
    });
    
    // Shrink button
    button = new JButton("Shrink");
    toolBar.add(button);
    button.setToolTipText("Shrink the image by 2");
    button.setAlignmentY(0.5f);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        panel.setImageScale(1.0);
      }
    });
    toolBar.addSeparator();
    
    // Down button
    button = new JButton("-");
    toolBar.add(button);
    button.setToolTipText("Go back to the previous image");
    button.setAlignmentY(0.5f);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Steps relative to the current index; setImageIndex repaints only when the value changes
        // and does nothing without a target.
        int idx = panel.getImageIndex();
        panel.setImageIndex(idx-1);
      }
    });
    
    // Up button
    button = new JButton("+");
    toolBar.add(button);
    button.setToolTipText("Advance to the next image");
    button.setAlignmentY(0.5f);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int idx = panel.getImageIndex();
        panel.setImageIndex(idx+1);
      }
    });
    toolBar.addSeparator();
    final JTextField label = new JTextField("Hello");
    // Copies the last button's background so the field blends into the toolbar.
    label.setBackground(button.getBackground());
    label.setEditable(false);
    toolBar.add(label);
    // Set the message procedure
    canvas.setMessageProc(new DrawCanvas.TextMessageAction() {
      public void execute(String s) {
        label.setText(s);
      }
    });
  }
  
  public void addItem(JMenu menu,String name,int key) {
    JMenuItem item = new JMenuItem(name);
    // A key of 0 means no mnemonic, as used for Exit.
    if (key != 0) {
      item.setMnemonic(key);
    }
    menu.add(item);
    item.addActionListener(this);
  }

  public static void main(String args[]) {
    try {
      UIManager.LookAndFeelInfo info = null;
      UIManager.LookAndFeelInfo[] laf = UIManager.getInstalledLookAndFeels();
      // Keeps the last entry named "Windows"; with no match, or if setting it throws, the default
      // look and feel remains.
      for (int i = 0; i < laf.length; i++) {
        String nm = laf[i].getName();
        if (nm.equals("Windows")) {
          info = laf[i];
        }
      }
      if (info != null)
        UIManager.setLookAndFeel(info.getClassName());
    }
    catch (Exception e) {
      System.out.println(e);
    }
    TestFrame mainFrame = new TestFrame();
    mainFrame.setVisible(true);
  }
  
}
