/*
 * Main application window: a menu bar whose items open new internal windows on one shared desktop
 * pane, plus Exit, a PDF help document and an About dialog. initComponents builds the menus and
 * wires each item to a handler. Most handlers create the child window, make it visible, add it to
 * the desktop, select it and bring it to the front. The desktop pane sits in a static field
 * reachable through getDesktop, which the serial-port handler also uses. main picks the Nimbus
 * look and feel when installed and creates the window on the Swing event thread.
 */
package com.ns.tools;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyVetoException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class NS_Tools extends javax.swing.JFrame {
    /**
     * Points only at the most recently opened child window; each handler overwrites it, while
     * earlier windows stay on the desktop because they were added to it.
     */
    JInternalFrame fenetreFille;
    
    //Constantes
    final String Version = "Probeworks tools V2.12";
    /**
     * DateTool, Probes and Modif appear only in the About dialog; Version also becomes the window
     * title.
     */
    final String DateTool = "May 2023";
    final String Probes = "Probes : E5000, AAQ, E4000, P4000NG";
    final String Modif = "\r\nWhat's new:\r\nAdded O3/Nox sensor presence\r\nModification of the AAQ data frame\r\nUp to 6 VOC firmwares uploadable";

    //variables
    private static JDesktopPane Desktop;    
    private JMenuItem MenuItemE5000Update;
    private JMenuItem MenuLogX4000;
    private JMenuItem MenuLogX5000;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu4;
    private JMenu jMenu5;
    private JMenuItem jMenuAbout;
    private JMenuItem jMenuAddressReset;
    private JMenuBar jMenuBar1;
    private JMenuItem jMenuDocument;
    private JMenuItem jMenuErrorAcknowledgement;
    private JMenu jMenuHelp;
    private JMenuItem jMenuItem1;
    private JMenuItem jMenuItem2;
    private JMenuItem jMenuItemLedsTest;
    private JPopupMenu.Separator jSeparator1;
    
    /**
     * initComponents ends with pack, so the window has its size here but stays hidden until main
     * calls setVisible.
     */
    public NS_Tools() {
        initComponents();
        setTitle(Version);
    }

    private void initComponents() {

        // Desktop is static, so this assignment replaces the pane getDesktop returns for every
        // caller; a second NS_Tools instance would redirect it to its own pane.
        Desktop = new JDesktopPane();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        jMenu3 = new JMenu();
        MenuItemE5000Update = new JMenuItem();
        jMenu4 = new JMenu();
        MenuLogX5000 = new JMenuItem();
        MenuLogX4000 = new JMenuItem();
        jMenu2 = new JMenu();
        jMenu5 = new JMenu();
        jMenuItem1 = new JMenuItem();
        jMenuItemLedsTest = new JMenuItem();
        jMenuAddressReset = new JMenuItem();
        jMenuErrorAcknowledgement = new JMenuItem();
        jSeparator1 = new JPopupMenu.Separator();
        jMenuItem2 = new JMenuItem();
        jMenuHelp = new JMenu();
        jMenuDocument = new JMenuItem();
        jMenuAbout = new JMenuItem();

        // Closing the main window ends the whole JVM with status 0, together with every open
        // internal window.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        
         // The desktop's preferred size is 839 by 497 pixels; minimum 0 and maximum
         // Short.MAX_VALUE let it shrink and grow with the frame.
         GroupLayout DesktopLayout = new GroupLayout(Desktop);
        Desktop.setLayout(DesktopLayout);
        
            DesktopLayout.setHorizontalGroup(DesktopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 839, Short.MAX_VALUE));
            DesktopLayout.setVerticalGroup(DesktopLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 497, Short.MAX_VALUE));
        
        jMenu1.setText("Tools");
        
        jMenu3.setText("Firmware update");

        // Alt+E opens the E5000 update window without going through the menu.
        MenuItemE5000Update.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_MASK));
        MenuItemE5000Update.setText("E5000");
        MenuItemE5000Update.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MenuItemE5000UpdateActionPerformed(evt);
            }
        });
        jMenu3.add(MenuItemE5000Update);

        jMenu1.add(jMenu3);

        jMenu4.setText("Loggers");

        MenuLogX5000.setText("x5000");
        MenuLogX5000.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MenuLogX5000ActionPerformed(evt);
            }
        });
        jMenu4.add(MenuLogX5000);

        MenuLogX4000.setText("x4000 (RTU)");
        MenuLogX4000.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MenuLogX4000ActionPerformed(evt);
            }
        });
        jMenu4.add(MenuLogX4000);

        jMenu1.add(jMenu4);

        jMenu2.setText("Production");

        jMenu5.setText("E5000");

        jMenuItem1.setText("x5000 serial port");
                jMenuItem1.addActionListener(new java.awt.event.ActionListener() {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        jMenuItem1ActionPerformed(evt);
                    }
                });
                jMenu5.add(jMenuItem1);
                
        jMenuItemLedsTest.setText("LEDs test");
        jMenuItemLedsTest.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemLedsTestActionPerformed(evt);
            }
        });
        jMenu5.add(jMenuItemLedsTest);

        jMenuAddressReset.setText("Address reset");
        jMenuAddressReset.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuAddressResetActionPerformed(evt);
            }
        });
        jMenu5.add(jMenuAddressReset);
        
        jMenuErrorAcknowledgement.setText("Error acknowledgement");
        jMenuErrorAcknowledgement.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuErrorAcknowledgementActionPerformed(evt);
            }
        });
        jMenu5.add(jMenuErrorAcknowledgement);
      
        jMenu2.add(jMenu5);

        jMenu1.add(jMenu2);
        jMenu1.add(jSeparator1);

        // Alt+X runs the same exit as choosing the menu item.
        jMenuItem2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.ALT_MASK));
        jMenuItem2.setText("Exit");
        jMenuItem2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jMenuItem2ActionPerformed(evt);
            }
        });
        jMenu1.add(jMenuItem2);

        jMenuBar1.add(jMenu1);

        jMenuHelp.setText("Help");
        jMenuHelp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuHelpActionPerformed(evt);
            }
        });

        jMenuDocument.setText("Document");
        jMenuDocument.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuDocumentActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuDocument);

        jMenuAbout.setText("About");
        jMenuAbout.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuAboutActionPerformed(evt);
            }
        });
        jMenuHelp.add(jMenuAbout);

        jMenuBar1.add(jMenuHelp);

        setJMenuBar(jMenuBar1);

        // The desktop is the content pane's only component in both directions, so it fills the
        // whole area below the menu bar.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(Desktop)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(Desktop)
        );

        // pack sizes the frame to the desktop's preferred 839 by 497 plus the menu bar and window
        // borders.
        pack();
    }

    /**
     * Exits with status 3, unlike the close button, which exits with status 0 through
     * EXIT_ON_CLOSE.
     */
    private void jMenuItem2ActionPerformed(ActionEvent evt) {
        System.exit(3);
    }

    /**
     * Each click creates a fresh E5000_Update window, so several can be open at once.
     */
    private void MenuItemE5000UpdateActionPerformed(ActionEvent evt) {
        fenetreFille = new E5000_Update();
        fenetreFille.setVisible(true);
        Desktop.add(fenetreFille);
        
        // The window is on the desktop before it is selected, since only a showing window can be
        // selected. A vetoed selection is ignored.
        try {
            fenetreFille.setSelected(true);
        } catch (PropertyVetoException e) {
            
        }
        // moveToFront raises the window above the other internal windows in its desktop layer.
        fenetreFille.moveToFront();
    }

    private void MenuLogX4000ActionPerformed(ActionEvent evt) {
        // The argument chooses the logger variant: the x4000 RTU logger or the x5000 one.
        fenetreFille = new FrameLogger(FrameLogger.SONDE_X4000);
        fenetreFille.setVisible(true);
        Desktop.add(fenetreFille);
        
        try {
            fenetreFille.setSelected(true);
        } catch (PropertyVetoException e) {
            
        }
        fenetreFille.moveToFront();
    }

    /**
     * Same sequence as the x4000 handler, with the x5000 variant.
     */
    private void MenuLogX5000ActionPerformed(ActionEvent evt) {
        fenetreFille = new FrameLogger(FrameLogger.SONDE_X5000);
        fenetreFille.setVisible(true);
        Desktop.add(fenetreFille);
        
        try {
            fenetreFille.setSelected(true);
        } catch (PropertyVetoException e) {
            
        }
        fenetreFille.moveToFront();
    }

    private void jMenuHelpActionPerformed(ActionEvent evt) {
        
    }

    /**
     * The new DisplayPdf object is not stored; the handler only constructs it with the help file
     * path.
     */
    private void jMenuDocumentActionPerformed(ActionEvent evt) {
        new DisplayPdf("./Doc/Help.pdf");
    }
     
    private void jMenuAboutActionPerformed(ActionEvent evt) {
        // A dialog with an OK button and no icon. The returned choice is ignored.
        JOptionPane.showConfirmDialog(null, Version+"\n\r"+DateTool+"\r\n"+Probes+"\r\n"+Modif,"About...", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE);
    }

    private void jMenuItemLedsTestActionPerformed(ActionEvent evt) {
        fenetreFille = new FrameLeds();
        fenetreFille.setVisible(true);
        Desktop.add(fenetreFille);
        
        try {
            fenetreFille.setSelected(true);
        } catch (PropertyVetoException e) {
            
        }
        fenetreFille.moveToFront();
    }

    /**
     * Only OK goes on to AddressReinit.SetToOne; Cancel or closing the dialog (CLOSED_OPTION) does
     * nothing.
     */
    private void jMenuAddressResetActionPerformed(ActionEvent evt) {
        int selectedOption = JOptionPane.showConfirmDialog(null, 
            "This will set the modbus address of all the probes to '1'!\r\n"
            + "Do you really want to continue?"
            ,"About...", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (selectedOption == JOptionPane.OK_OPTION)
        {
            AddressReinit.SetToOne();
        }
    }

    /**
     * Unlike the other handlers, this window goes into a local variable, so fenetreFille keeps
     * pointing at the previous window; getDesktop() returns the same static pane as Desktop.
     */
    private void jMenuItem1ActionPerformed(ActionEvent evt) {
        JInternalFrame SerialWindow = new SerialConfig(SerialConfig.SONDE_X5000);

        SerialWindow.setVisible(true);
        getDesktop().add(SerialWindow);
        
        try {
            SerialWindow.setSelected(true);
        } catch (PropertyVetoException e) {
            
        }
        SerialWindow.moveToFront();
    }

    /**
     * Same open, select and raise sequence as the other child windows, with a FrameErrorAck.
     */
    private void jMenuErrorAcknowledgementActionPerformed(ActionEvent evt) {
        fenetreFille = new FrameErrorAck();
        fenetreFille.setVisible(true);
        Desktop.add(fenetreFille);
        
        try {
            fenetreFille.setSelected(true);
        } catch (PropertyVetoException e) {
            
        }
        fenetreFille.moveToFront();
    }

    /**
     * Nimbus is chosen only if installed; otherwise the default look and feel stays. Any of the
     * four failures is logged at SEVERE and startup continues with the look and feel then in
     * effect.
     */
    public static void main(String args[]) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(NS_Tools.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(NS_Tools.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(NS_Tools.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(NS_Tools.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // Swing components are built and shown on the event dispatch thread, where invokeLater
        // queues this work.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new NS_Tools().setVisible(true);
            }
        });
    }

    /**
     * Static access to the shared desktop; returns null until the first NS_Tools has run
     * initComponents.
     */
    public static JDesktopPane getDesktop() {
        return Desktop;
    }
}
