/*
 * Drives the viewer windows through their real Swing components. It finds the canvas, the readout
 * field, and the buttons, sliders and text fields by walking the component tree. It then calls the
 * canvas's mouse handlers and clicks buttons directly, and checks the readout text, image index,
 * zoom, display bounds, shapes and filtered image. Test data is a three-image grey HIPS stack or a
 * PNG written to a JUnit temporary folder. The frames are disposed in finally blocks, and the
 * dialog mains' windows are disposed by title.
 */
package com.c3d.gui.draw2d;

import static org.junit.Assert.*;

import com.c3d.demo.draw2d.Demo;
import com.c3d.image.hips.HIPS;
import com.c3d.image.hips.HipsByteImage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The viewer windows, run under a display (xvfb-run). */
public class ViewerWindowsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void display() {
        // Assume makes JUnit report each test as skipped, not failed, when AWT has no display.
        Assume.assumeFalse("needs a display: run under xvfb-run", GraphicsEnvironment.isHeadless());
    }

    /** Every component of the type in c, depth first. */
    static Vector all(Container c, Class type) {
        Vector found = new Vector();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            // A matching component is added before its own children are searched, so a nested
            // match comes right after its parent; find's nth index counts in this order.
            if (type.isInstance(children[i]))
                found.addElement(children[i]);
            // Every Swing component is a Container, so the recursion reaches every level of the
            // tree.
            if (children[i] instanceof Container)
                found.addAll(all((Container) children[i], type));
        }
        return found;
    }

    static Component find(Container c, Class type, int nth) {
        // Vector.elementAt throws ArrayIndexOutOfBoundsException when fewer than nth + 1 matches
        // exist, so a layout change shows up as that exception.
        return (Component) all(c, type).elementAt(nth);
    }

    static AbstractButton button(Container c, String text) {
        // Returns the first button, in depth-first order, whose text equals the given text
        // exactly. It returns null when none matches, and a chained doClick then throws
        // NullPointerException.
        for (Enumeration e = all(c, AbstractButton.class).elements(); e.hasMoreElements(); ) {
            AbstractButton b = (AbstractButton) e.nextElement();
            if (text.equals(b.getText()))
                return b;
        }
        return null;
    }

    String grey(String name, int images) throws Exception {
        // Frame f's pixel i is 100f + 2(i % 64), so a value depends only on the frame and the
        // column: frame 0 at x = 10 holds 20, and frame 1 at x = 11 holds 122.
        HipsByteImage img = new HipsByteImage(64, 48, images, 1);
        for (int f = 0; f < images; f++)
            for (int i = 0; i < 64 * 48; i++)
                img.getFrame(f)[i] = (byte) (100 * f + (i % 64) * 2);
        File file = new File(tmp.getRoot(), name);
        img.writeToFile(file.getPath());
        return file.getPath();
    }

    static void paint(WVDrawCanvas c) {
        // Paints the target into a throwaway 200x200 image, so the checks that follow see the
        // state after a paint without waiting on the event queue.
        c.target_.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    /**
     * The 60-second limit makes a window or external filter that blocks fail the test instead of
     * hanging it.
     */
    @Test(timeout = 60000)
    public void testFrameShowsAnOpenedFileAndEveryControlActs() throws Exception {
        TestFrame f = new TestFrame();
        f.setVisible(true);
        try {
            WVDrawCanvas c = (WVDrawCanvas) find(f.getContentPane(), WVDrawCanvas.class, 0);
            JTextField readout = (JTextField) find(f.getContentPane(), JTextField.class, 0);
            // Filters > Apply before any image is open returns
            FilterDialog early = new FilterDialog(c);
            ((JTextField) find(early.getContentPane(), JTextField.class, 0)).setText("cat");
            button(early.getContentPane(), "Apply").doClick();
            // Apply with no image open must leave the filtered image null rather than throw.
            assertNull(c.getFilteredImage());
            early.dispose();
            // as File > Open does
            c.setImage(HIPS.loadImage(grey("stack.hips", 3)));
            // At scale 1, the target is as wide as the 64-column images.
            assertEquals(64, c.target_.getWidth());

            c.mouseMoved(DrawCanvasTest.event(c, MouseEvent.MOUSE_MOVED, 10, 20));
            assertEquals("x: 10.0 y: 20.0 pixel: (20.0,20.0,20.0)", readout.getText());
            button(f.getContentPane(), "+").doClick();
            // "+" steps from image 0 to image 1.
            assertEquals(1, c.getImageIndex());
            c.mouseMoved(DrawCanvasTest.event(c, MouseEvent.MOUSE_MOVED, 11, 20));
            assertEquals("x: 11.0 y: 20.0 pixel: (122.0,122.0,122.0)", readout.getText());
            // Two "-" clicks from image 1 go to 0 and then wrap to 2, the last of the three
            // images.
            button(f.getContentPane(), "-").doClick();
            button(f.getContentPane(), "-").doClick();
            assertEquals(2, c.getImageIndex());

            // a press on the image makes an ellipse, and a drag moves it
            int items = 0;
            // The update clause calls nextElement, so this loop only counts the items.
            for (Enumeration e = c.items(); e.hasMoreElements(); e.nextElement())
                items++;
            c.mousePressed(DrawCanvasTest.event(c, MouseEvent.MOUSE_PRESSED, 10, 35));
            DrawObject made = null;
            int now = 0;
            // The loop leaves made at the last item, which the assertions take to be the shape the
            // press just added.
            for (Enumeration e = c.items(); e.hasMoreElements(); now++)
                made = (DrawObject) e.nextElement();
            assertEquals(items + 1, now);
            assertEquals(0, made.getX());
            c.mouseMoved(DrawCanvasTest.event(c, MouseEvent.MOUSE_MOVED, 12, 36));
            assertEquals(java.awt.Color.red, made.getFillColor());
            // A press at (12, 36) followed by a drag to (112, 136) moves the shape by (100, 100):
            // x goes from 0 to 100, and y ends at 125.
            c.mousePressed(DrawCanvasTest.event(c, MouseEvent.MOUSE_PRESSED, 12, 36));
            c.mouseDragged(DrawCanvasTest.event(c, MouseEvent.MOUSE_DRAGGED, 112, 136));
            assertEquals(100, made.getX());
            assertEquals(125, made.getY());
            // A move far outside and then onto an empty spot must take the hover colour off the
            // shape, back to blue.
            c.mouseMoved(DrawCanvasTest.event(c, MouseEvent.MOUSE_MOVED, 300, 300));
            c.mouseMoved(DrawCanvasTest.event(c, MouseEvent.MOUSE_MOVED, 5, 5));
            assertEquals(java.awt.Color.blue, made.getFillColor());

            button(f.getContentPane(), "Zoom").doClick();
            // Zoom doubles the scale from 1.0 to 2.0.
            assertEquals(2.0, c.getImageScale(), 0);
            // the next image keeps the zoom, and the readout follows it
            button(f.getContentPane(), "+").doClick();
            paint(c);
            // "+" from image 2 wraps to image 0, and the width keeps the zoom: 64 × 2 = 128.
            assertEquals(128, c.target_.getWidth());
            c.mouseMoved(DrawCanvasTest.event(c, MouseEvent.MOUSE_MOVED, 100, 40));
            // Screen (100, 40) at scale 2 reads as image (50, 20), and image 0 at column 50 holds
            // 2 × 50 = 100.
            assertEquals("x: 50.0 y: 20.0 pixel: (100.0,100.0,100.0)", readout.getText());
            button(f.getContentPane(), "Shrink").doClick();
            assertEquals(1.0, c.getImageScale(), 0);

            EditDialog params = new EditDialog(c);
            ((JSlider) find(params.getContentPane(), JSlider.class, 1)).setValue(51);
            assertEquals(0.2, c.target_.getLB(), 1e-9);
            // the next image is shown through the same bounds
            button(f.getContentPane(), "+").doClick();
            paint(c);
            // Image 1 is now shown through the bounds, so the output image differs from the source
            // image.
            assertNotSame(c.target_.image_, c.target_.outImage_);

            FilterDialog filters = new FilterDialog(c);
            ((JTextField) find(filters.getContentPane(), JTextField.class, 0))
                .setText(new File("../stubs/bin/neg").getAbsolutePath());
            ((JTextField) find(filters.getContentPane(), JTextField.class, 1)).setText("cat");
            // The first field names the program outside the project, and the second names cat,
            // which passes the data through unchanged.
            button(filters.getContentPane(), "Apply").doClick();
            byte[] shown = ((HipsByteImage) c.getFilteredImage()).getFrame(2);
            // The pixel at index 3 of frame 2 is 200 + 2 × 3 = 206, and negation gives 255 − 206 =
            // 49.
            assertEquals((byte) (255 - 200 - 6), shown[3]);
            params.dispose();
            filters.dispose();
        } finally {
            f.dispose();
        }
    }

    @Test
    public void demoShowsAnOpenedPng() throws Exception {
        Demo d = new Demo();
        d.setVisible(true);
        try {
            WVDrawCanvas c = (WVDrawCanvas) find(d.getContentPane(), WVDrawCanvas.class, 0);
            JTextField readout = (JTextField) find(d.getContentPane(), JTextField.class, 0);
            BufferedImage png = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
            // Only pixel (7, 9) is set; the rest of the image stays black.
            png.setRGB(7, 9, 0x102030);
            File file = new File(tmp.getRoot(), "p.png");
            ImageIO.write(png, "png", file);
            c.setImage(HIPS.loadImage(file.getPath()));
            c.mouseMoved(DrawCanvasTest.event(c, MouseEvent.MOUSE_MOVED, 7, 9));
            // At scale 1, screen and image coordinates agree, and 0x102030 splits into the
            // channels 16, 32 and 48.
            assertEquals("x: 7.0 y: 9.0 pixel: (16.0,32.0,48.0)", readout.getText());
        } finally {
            d.dispose();
        }
    }

    @Test
    public void dialogMainsShowTheirWindows() {
        EditDialog.main(new String[0]);
        FilterDialog.main(new String[0]);
        int shown = 0;
        // Frames disposed by the earlier tests are no longer visible, so only windows opened by
        // these two mains match.
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            String t = frames[i].getTitle();
            if (frames[i].isVisible() && (t.equals("Image Display Parameters") || t.equals("HIPS filters"))) {
                shown++;
                frames[i].dispose();
            }
        }
        // Exactly two matching windows must be visible: one per main.
        assertEquals(2, shown);
    }
}
