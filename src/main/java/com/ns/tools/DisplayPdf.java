/*
 * Reads the PDF once in the constructor and turns each page into a 96 DPI image inside a label,
 * stacking the labels top to bottom. It then wraps them in a scroll pane and places the frame on
 * the shared desktop.
 */
package com.ns.tools;

import java.io.File;
import java.io.IOException;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * Shows the pages of a PDF file, rendered by PDFBox, in an internal frame on the desktop.
 */
public class DisplayPdf extends JInternalFrame {

	public DisplayPdf(String path) {
		super(new File(path).getName(), true, true, true, true);
		JPanel pages = new JPanel();
		pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
		// Try-with-resources closes the document after the loop, once every page has been
		// rendered.
		try (PDDocument document = Loader.loadPDF(new File(path))) {
			PDFRenderer renderer = new PDFRenderer(document);
			for (int page = 0; page < document.getNumberOfPages(); page++) {
				pages.add(new JLabel(new ImageIcon(renderer.renderImageWithDPI(page, 96))));
			}
		} catch (IOException e) {
			JOptionPane.showConfirmDialog(null, "Cannot open the document " + path, "Warning", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
			// On a load or render failure the frame is never sized, shown or added to the desktop.
			return;
		}
		JScrollPane scrollPages = new JScrollPane(pages);
		scrollPages.getVerticalScrollBar().setUnitIncrement(16);
		getContentPane().add(scrollPages);
		pack();
		// The height is capped at 480 so long documents scroll, and the extra 20 pixels of width
		// leave room for the vertical scroll bar.
		setSize(getWidth() + 20, Math.min(getHeight(), 480));
		setVisible(true);
		NS_Tools.getDesktop().add(this);
		moveToFront();
	}
}
