/*
 * Shows an internal frame with a progress bar running from 0 to 100, a right-aligned percentage
 * label above it and two caption lines below, all driven through the setters.
 */
package com.ns.tools;

import javax.swing.GroupLayout;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class Progress extends JInternalFrame {

	private JProgressBar ProgressBar;
	private JLabel txtDecription1;
	private JLabel txtDecription2;
	private JLabel txtPourcent;
	

	public Progress() 
	{
		initComponents();
	    // A maximum of 100 lets the value passed to setProgression read directly as a percentage.
	    ProgressBar.setMaximum(100);
    	ProgressBar.setValue(0); 
	}

	@SuppressWarnings("unchecked")
	private void initComponents()
	{

		ProgressBar = new JProgressBar();
		txtDecription1 = new JLabel();
		txtPourcent = new JLabel();
		txtDecription2 = new JLabel();

		txtDecription1.setText("none");

		txtPourcent.setHorizontalAlignment(SwingConstants.RIGHT);
		txtPourcent.setText("0%");

		txtDecription2.setText("none");

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Horizontally the percentage label sits at the trailing edge, 48 wide, while the bar and
		// both captions share a column indented 40 from the left, the bar preferring 470 wide.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						.addGroup(layout.createSequentialGroup()
							.addContainerGap()
							.addComponent(txtPourcent, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE))
						.addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
							.addGap(40)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
								.addComponent(ProgressBar, GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
								.addComponent(txtDecription1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addComponent(txtDecription2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
					.addContainerGap(40, Short.MAX_VALUE))
		);
		// Vertically the order is label, bar fixed at 28 high, then the two captions, with gaps of
		// 22, 18 and 26 between them.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addGap(22)
					.addComponent(txtPourcent)
					.addGap(18)
					.addComponent(ProgressBar, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
					.addGap(26)
					.addComponent(txtDecription1)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(txtDecription2)
					.addContainerGap(24, Short.MAX_VALUE))
		);

		// Sizes the frame to the layout's preferred sizes, so its first size follows the 470-wide
		// bar and the gaps set above.
		pack();
	}

	public void setTitleCaption(String title) 
	{
		setTitle(title);
	}

	public void setTextCaptionLine1(String text) 
	{
		txtDecription1.setText(text);
	}
	
	public void setTextCaptionLine2(String text) 
	{
		txtDecription2.setText(text);
	}

	/**
	 * Bar and label change together; the label text comes from the raw argument, so 45 shows
	 * "45%".
	 */
	public void setProgression(int progression)
	{
		ProgressBar.setValue(progression);
		txtPourcent.setText(Integer.toString(progression)+"%");
	}

}
