package com.ns.tools;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.DefaultCaret;

/**
 * Internal frame showing a scrolling log, one line per addLogLine call.
 */
public class LogFrame extends JInternalFrame {

	private JTextArea textLog;

	public LogFrame(String title) {
		super(title, true, true, true, true);
		// 20 rows by 60 columns only sets the packed size. The text keeps growing and scrolls.
		textLog = new JTextArea(20, 60);
		textLog.setEditable(false);
		// Lines are added from worker threads too; the caret follows them to the end.
		((DefaultCaret) textLog.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		getContentPane().add(new JScrollPane(textLog));
		pack();
	}

	public void addLogLine(String text) {
		textLog.append(text + "\n");
	}
}
