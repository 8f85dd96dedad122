package com.ns.tools;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test bench: the program's main window, the probe stand-in on a link of the test's own, and a
 * user's clicks and answers to dialogs.
 */
class Bench {

	static final File BASEDIR = new File(System.getProperty("basedir", "../.."));
	private static NS_Tools window;

	/** The main window, opened once for all the tests. */
	static NS_Tools window() throws Exception {
		if (window == null) {
			// Built and shown on the event thread. Later calls return the same window.
			SwingUtilities.invokeAndWait(() -> {
				window = new NS_Tools();
				window.setVisible(true);
			});
		}
		return window;
	}

	/** The probe stand-in, answering on its own link as the probes given, e.g. "1:ep5000". */
	static class Probes implements AutoCloseable {
		final String link;
		final List<String> lines = new ArrayList<>();
		private final Process process;

		Probes(String... probes) throws Exception {
			link = Files.createTempDirectory("probes") + "/ttyUSB0";
			List<String> command = new ArrayList<>(List.of("python3", new File(BASEDIR, "stubs/probe_sim.py").getPath(), "--link", link));
			command.addAll(List.of(probes));
			// Errors are merged into the output, so they land in lines too.
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					for (String line; (line = in.readLine()) != null; )
						synchronized (lines) {
							lines.add(line);
						}
				} catch (Exception e) {
				}
			});
			// A daemon thread, so it never keeps the JVM alive.
			reader.setDaemon(true);
			reader.start();
			waitFor(" on " + link);
			// Both probe families use this link from now on, through the saved preferences.
			Preferences.writePreferenceAssociationX5000(Preferences.X5000_SERIAL_COM, link, "Serial communication");
			Preferences.writePreferenceAssociationX4000(Preferences.X4000_SERIAL_COM, link, "Serial communication");
		}

		boolean printed(String text) {
			synchronized (lines) {
				return lines.stream().anyMatch(line -> line.contains(text));
			}
		}

		/** How many of the stand-in's lines are exactly line. */
		long count(String line) {
			synchronized (lines) {
				// Exact match, unlike printed, which looks for text inside a line.
				return Collections.frequency(lines, line);
			}
		}

		/** Waits until the stand-in has printed a line holding text. */
		void waitFor(String text) {
			until(() -> printed(text), 30000, "the stand-in to print \"" + text + "\" in " + lines);
		}

		@Override
		public void close() throws Exception {
			// waitFor makes sure the process has ended when close returns.
			process.destroy();
			process.waitFor();
		}
	}

	private static File logDirectory;

	/** Opens a logger of the Loggers menu on a new log directory, scans 1 to last and logs every 2 s. */
	static FrameLogger startLogger(String menu, String last) throws Exception {
		// A new directory for each logger, so log() only sees the files of this run.
		logDirectory = Files.createTempDirectory("logs").toFile();
		Preferences.writePreferenceConfig(Preferences.CONFIG_LOG_PATH, logDirectory.getPath(), "File path");
		onEdt(find(window().getJMenuBar(), JMenuItem.class, menu)::doClick);
		// onEdt waits for doClick, so the menu action has run before fenetreFille is read.
		FrameLogger logger = (FrameLogger) window().fenetreFille;
		onEdt(() -> {
			// The fields are found by their default texts: "20" is the last address and "60" the
			// period in seconds.
			find(logger, JTextComponent.class, "20").setText(last);
			find(logger, JTextComponent.class, "60").setText("2");
		});
		click(logger, "Start");
		return logger;
	}

	/** The lines of that probe's log file, once it holds at least count lines and the text. */
	static List<String> log(String probe, int count, String text) {
		String[] content = new String[1];
		until(() -> {
			// The first file whose name ends in "_" + probe + ".csv".
			File[] files = logDirectory.listFiles((dir, name) -> name.endsWith("_" + probe + ".csv"));
			try {
				content[0] = files.length == 0 ? "" : Files.readString(files[0].toPath());
			} catch (Exception e) {
				return false;
			}
			// Split on CRLF, as FrameProbe writes. The count covers every line of the file.
			return content[0].split("\r\n").length >= count && content[0].contains(text);
		}, 30000, count + " lines with " + text + " in the " + probe + " log");
		return List.of(content[0].split("\r\n"));
	}

	static void until(BooleanSupplier condition, long milliseconds, String what) {
		long end = System.currentTimeMillis() + milliseconds;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("Waited in vain for " + what);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/** The first component of the type whose text is text (any text when null), menus included. */
	static <T extends Component> T find(Component root, Class<T> type, String text) {
		// Depth first, root first. A null text accepts any component of the type.
		if (type.isInstance(root) && (text == null || text.equals(textOf(root))))
			return type.cast(root);
		// A JMenu keeps its items in its popup, not in its own components.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component child : children) {
			T found = find(child, type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	private static String textOf(Component component) {
		if (component instanceof AbstractButton)
			return ((AbstractButton) component).getText();
		if (component instanceof JLabel)
			return ((JLabel) component).getText();
		if (component instanceof JTextComponent)
			return ((JTextComponent) component).getText();
		// Components of other kinds have no text and match only a null text.
		return null;
	}

	/** Clicks the menu item or button of that text inside root, as a user does, without waiting. */
	static void click(Component root, String text) {
		AbstractButton button = find(root, AbstractButton.class, text);
		assertTrue("no \"" + text + "\" to click", button != null);
		// invokeLater returns before the action runs, so a modal dialog it opens does not block
		// the test; answer() deals with it.
		SwingUtilities.invokeLater(button::doClick);
	}

	static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}

	/** The internal frame on the desktop whose title starts with title. */
	static JInternalFrame frame(String title) {
		// Polls for up to 30 s. startsWith lets titles carry suffixes, e.g. "EP5000 @1".
		until(() -> findFrame(title) != null, 30000, "a window \"" + title + "\"");
		return findFrame(title);
	}

	private static JInternalFrame findFrame(String title) {
		for (JInternalFrame frame : NS_Tools.getDesktop().getAllFrames())
			if (frame.getTitle().startsWith(title))
				return frame;
		return null;
	}

	/** The file chooser that a dialog shows. */
	static JFileChooser chooser() {
		// A one-element array lets the lambda hand back what it found.
		JFileChooser[] chooser = new JFileChooser[1];
		until(() -> {
			for (Window window : Window.getWindows())
				if (window.isShowing() && (chooser[0] = find(window, JFileChooser.class, null)) != null)
					return true;
			return false;
		}, 10000, "the file chooser");
		return chooser[0];
	}

	/** Waits for a message dialog, answers it with option (0 is OK or Yes) and returns its text. */
	static String answer(int option) throws Exception {
		JOptionPane[] pane = new JOptionPane[1];
		until(() -> (pane[0] = openPane()) != null, 30000, "a dialog");
		String message = String.valueOf(pane[0].getMessage());
		// setValue on the event thread closes the dialog as if that button had been pressed.
		onEdt(() -> pane[0].setValue(option));
		// Waits until this pane is gone, so the next answer() cannot pick it up again.
		until(() -> openPane() != pane[0], 5000, "the dialog to close");
		return message;
	}

	private static JOptionPane openPane() {
		for (Window dialog : Window.getWindows())
			if (dialog instanceof JDialog && dialog.isShowing()) {
				JOptionPane pane = find(dialog, JOptionPane.class, null);
				if (pane != null)
					return pane;
			}
		return null;
	}

	/** Disposes every window the test left on the desktop. */
	static void closeFrames() throws Exception {
		onEdt(() -> {
			for (JInternalFrame frame : NS_Tools.getDesktop().getAllFrames())
				frame.dispose();
		});
	}
}
