/*
 * Opens the Document menu item and checks two cases: with a help PDF present in the working
 * directory it is rendered as a page image in an internal frame, and without one only a message is
 * shown.
 */
package com.ns.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

public class NS_ToolsTest {

	/**
	 * Relative to the working directory. tearDown deletes it so the missing-document test never
	 * sees a copy left by the other test, whatever order they run in.
	 */
	private final File help = new File("Doc/Help.pdf");

	@After
	public void tearDown() throws Exception {
		Bench.closeFrames();
		help.delete();
	}

	@Test
	public void helpDocumentShowsTheHelpPage() throws Exception {
		help.getParentFile().mkdirs();
		// Copied from the project base directory into the path the application opens.
		Files.copy(new File(Bench.BASEDIR, "Doc/Help.pdf").toPath(), help.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Bench.click(Bench.window().getJMenuBar(), "Document");
		JInternalFrame document = Bench.frame("Help.pdf");
		Icon page = Bench.find(document, JLabel.class, null).getIcon();
		assertNotNull(page);
		// A rendered page taller than it is wide shows that a portrait page image was produced.
		assertTrue(page.getIconHeight() > page.getIconWidth());
	}

	@Test
	public void missingHelpDocumentGivesAMessage() throws Exception {
		Bench.click(Bench.window().getJMenuBar(), "Document");
		assertEquals("Cannot open the document ./Doc/Help.pdf", Bench.answer(0));
		// No frame titled Help.pdf may be left open after the failure.
		assertTrue(Arrays.stream(NS_Tools.getDesktop().getAllFrames()).noneMatch(frame -> frame.getTitle().equals("Help.pdf")));
	}
}
