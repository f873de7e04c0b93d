/*
 * Shows a Swing window that gives a trial player three choices: register with a name, email and
 * code, continue the trial, or open the purchase page. The stored version, trial minutes played
 * and purchase links come from a user Preferences node, and a valid registration is written back
 * to it. Continuing starts a GameState plus a low-priority thread running run, which waits for
 * that game to leave app state 1 and then offers the trial again. A successful registration stops
 * any running game, saves the details, disposes the window and starts a new game. Closing the
 * window by the user ends the process.
 */
package com.tallerix.game.rom;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import com.tallerix.engine.GameApplet;

class UpgradeWindow extends JFrame
	implements FocusListener,ActionListener,WindowListener,Runnable {

	final String iconFile = "rom.gif";
	final String sideImageFile = "reg-side.jpg";
	final String windowTitle = "Full Version Upgrade";
	final String namePlaceholder = "<Enter Your Name Here>";
	final String emailPlaceholder = "<Enter Your Email Address Here>";
	final String codePlaceholder = "<Enter Your Registration Code Here>";

	/**
	 * Set by the continue button and by a successful upgrade. run clears it when the trial game
	 * ends, and windowClosing checks it.
	 */
	GameState game = null;
	Preferences prefs;
	JTextField nameField = new JTextField(namePlaceholder);
	JTextField emailField = new JTextField(emailPlaceholder);
	JTextField codeField = new JTextField(codePlaceholder);
	JLabel trialLabel = new JLabel();
	JButton upgradeButton = new JButton("I Already Upgraded, My Information Is Above");
	JButton continueButton = new JButton("Please Let Me Continue The Trial Period ...");
	JButton buyButton = new JButton("Go To The Website and Get an Upgrade Code Now!");
	
	/**
	 * Read once from prefs; a missing key gives "0.0", which the upgrade check rejects as below
	 * 1.0.
	 */
	float version;
	/**
	 * Set by a successful upgrade, so run stops waiting without re-enabling the continue button.
	 */
	boolean upgradeDone = false;
	
	/**
	 * Polls every 500 ms on the thread started by the continue button. It returns when the trial
	 * game leaves appState 1 or when an upgrade succeeds. Only in the first case does it refresh
	 * the trial text, and that refresh disables the button again once the time is used up.
	 */
	public void run()
	{		
		// wait while the trial game is running
		while( GameState.appState==1 
			&& !upgradeDone ) {
			try {
				// Interruptions and any other exceptions are ignored, and the loop goes on.
				Thread.currentThread().sleep(500);
			} catch(Exception e) {}
		}
		if( !upgradeDone ) {
			continueButton.setEnabled(true);
			refreshTrialTime();
			// With no game reference left, windowClosing skips fatalError.
			game = null;
		}
	}
	
	/**
	 * Builds and shows the window in one pass, so constructing it is enough to display it.
	 * Listeners are attached first, so the placeholders react from the start.
	 */
	public UpgradeWindow() {
		final int WIN_WIDTH = 620;
		final int WIN_HEIGHT = 494;
		
		addWindowListener( this );
		nameField.addFocusListener( this );
		emailField.addFocusListener( this );
		codeField.addFocusListener( this );
		
		// read the game version
		prefs = Preferences.userRoot().node("com/tallerix/rom2");
		version = GameApplet.parseFloat(prefs.get("version","0.0"));
		
		setTitle(windowTitle);
		setIconImage(GameApplet.getImage(iconFile));
		Insets insets = getInsets();
		// The window size is the content size plus the frame insets, less 2 px.
		setSize(WIN_WIDTH+insets.left+insets.right-2,
			WIN_HEIGHT+insets.top+insets.bottom-2);
		setResizable(false);	
		// find and set the window location
		Toolkit kit = Toolkit.getDefaultToolkit();
		Dimension screenSize = kit.getScreenSize();
		// Centers the window on the screen using the content size, raised 10 px above the middle.
		setLocation(screenSize.width/2-WIN_WIDTH/2,
			screenSize.height/2-WIN_HEIGHT/2-10);
		
		// Dispose is used on close, but windowClosing still runs first and calls System.exit
		// itself.
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		getContentPane().setLayout(new BorderLayout());
		
		JPanel sidePanel = new JPanel(new BorderLayout());
		sidePanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		sidePanel.add(new JLabel(new ImageIcon(GameApplet.getImage(sideImageFile))),BorderLayout.CENTER);
		getContentPane().add(sidePanel,BorderLayout.WEST);
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(8,8,8,8));
		
		// fill the main panel with stuff
		JPanel topPanel = new JPanel(new GridLayout(5,1,3,3));
		topPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
			javax.swing.BorderFactory.createCompoundBorder(
			javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), 
			javax.swing.BorderFactory.createEmptyBorder(4,4,4,4)), 
			"Full Version Upgrade"));
		JLabel tempLabel = new JLabel("Enter the same information used when you purchased it:");
		tempLabel.setFont(topPanel.getFont());
		topPanel.add(tempLabel);
		topPanel.add(nameField);
		topPanel.add(emailField);
		topPanel.add(codeField);
		// and the main upgrade button
		upgradeButton.addActionListener(this);
		upgradeButton.setForeground((Color.red).darker());
		upgradeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		topPanel.add(upgradeButton);
		mainPanel.add(topPanel,BorderLayout.CENTER);
		
		// fill the bottom panel
		JPanel bottomPanel = new JPanel(new GridLayout(3,1,3,3));
		bottomPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(
			javax.swing.BorderFactory.createCompoundBorder(
			javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), 
			javax.swing.BorderFactory.createEmptyBorder(4,4,4,4)), 
			"Continue Trial Version"));
		// fill the continue button
		continueButton.setEnabled(false);
		refreshTrialTime();  // this also enables the button if needed
		// display remaining time
		trialLabel.setFont(topPanel.getFont());
		bottomPanel.add(trialLabel);
		// and the buy now button
		buyButton.addActionListener(this);
		buyButton.setForeground((Color.magenta).darker());
		buyButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		bottomPanel.add(buyButton);
		// and the continue button itself
		continueButton.addActionListener(this);
		continueButton.setForeground((Color.blue).darker());
		continueButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		bottomPanel.add(continueButton);
		mainPanel.add(bottomPanel,BorderLayout.SOUTH);
	
		
		// Read-only HTML pane filled with the intro text, with its background matched to topPanel.
		JEditorPane infoPanel = new JEditorPane("text/html","");
		infoPanel.setBorder( BorderFactory.createEmptyBorder(8,12,1,12) );
		infoPanel.setEditable(false);
		infoPanel.setBackground(topPanel.getBackground());
		String infoText = "<FONT FACE=Arial><B>Rage of Magic II - Trial Version</B><BR><BR>";
		infoText += "Thanks for trying out Rage of Magic II.";
		infoText += "  We hope you enjoy it and will decide to get the FULL version today!";
		infoText += "  Get it on the web and you'll receive an upgrade code in your email.";
		infoText += "  Enter your code and info here and automatically get the FULL version with no extra downloading!";
		infoText += "</FONT>";
		infoPanel.setText(infoText);
		
		JPanel allTopPanel = new JPanel(new BorderLayout());
		allTopPanel.add(infoPanel,BorderLayout.CENTER);
		allTopPanel.add(mainPanel,BorderLayout.SOUTH);
		
		getContentPane().add(allTopPanel,BorderLayout.CENTER);
		
		// display the window
		setVisible(true);
		toFront();
		
		// make sure they don't accidentally type something into the fields
		buyButton.transferFocus();
	}

	/**
	 * Trial time is 60 minutes minus the stored play-mins. For example, 45 played leaves 15 and
	 * keeps continue enabled, while 60 or more shows the expired text and disables the button.
	 */
	private void refreshTrialTime() {
		String statusStr = null;
		int remainingTime = 60 - GameApplet.parseInt(prefs.get("play-mins","0"));
		if( remainingTime > 0 ) {
			statusStr = "You have "+remainingTime+" minutes remaining for this trial ...";
			continueButton.setEnabled(true);
		} else {
			statusStr = "Your trial period has expired please upgrade!";
			continueButton.setEnabled(false);
		}
		trialLabel.setText(statusStr);
	}
	
	/**
	 * Dispatches on the button that fired. Continue starts a game and its watcher thread, buy
	 * opens the stored url-buy with the stored game value, and upgrade checks the form.
	 */
	public void actionPerformed(ActionEvent ae) {
		if( ae.getSource() == continueButton ) {
			continueButton.setEnabled(false);
			repaint();
			// The button stays disabled until run sees the game end and refreshes the trial time.
			game = new GameState();
			game.startGame();
			Thread startup = new Thread(this);
			startup.setPriority(Thread.MIN_PRIORITY);
			startup.start();
			upgradeDone=false;
		} else if( ae.getSource() == buyButton ) {
			GameState.openPageIn(prefs.get("url-buy",""),
				prefs.get("game",""));
		} else if( ae.getSource() == upgradeButton ) {
			// first get all the data from the form
			String name = nameField.getText().toLowerCase().trim();
			String email = emailField.getText().toLowerCase().trim();
			String code = codeField.getText().trim();
			// make sure they don't try to upgrade a beta
			if( version < 1.0f ) {
				JOptionPane.showMessageDialog(null,
					"This beta version cannot be upgraded!",
					"Upgrade Error ...", JOptionPane.WARNING_MESSAGE);
			} else if( name.startsWith("<") || email.startsWith("<") 
				|| code.startsWith("<") ) {
				if( JOptionPane.showConfirmDialog(null,
					"You must buy an upgrade code from the web!\n If you already have one, check your email.\nIf you haven't yet, would you like to get it now?",
					"Upgrade Now ...", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {
					GameState.openPageIn(prefs.get("url-buy",""),
						prefs.get("game",""));
				} else {						
					JOptionPane.showMessageDialog(null,
						"If you already bought it, your email may\ntake a few minutes to arrive in your inbox.",
						"Upgrade Error ...", JOptionPane.WARNING_MESSAGE);
				}
			} else {
				// otherwise, check if the code is valid
				if( name.length() > 1 && email.length() >= 3 
					&& code.length() == 10
					&& GameState.registerKey.verify(name+"|"+email,code) ) {
					// code is valid, upgrade successful!
					if( game != null ) {
						game.stopGame();
						upgradeDone = true;
						game = null;
					}
					// disable the form and buttons
					nameField.setEnabled(false);
					emailField.setEnabled(false);
					codeField.setEnabled(false);
					continueButton.setEnabled(false);
					upgradeButton.setEnabled(false);
					buyButton.setEnabled(false);
					repaint();						
					// show a nice Congrats! dialog
					JOptionPane.showMessageDialog(null,
						"Congratulations!  You now have the FULL version of the game!\nWe appreciate your purchase and support of Rage of Magic II.\nYou won't see this upgrade screen any more!",
						"Upgrade Success!", JOptionPane.INFORMATION_MESSAGE);
					// save the registration info
					prefs.put("reg-name",name);
					prefs.put("reg-email",email);
					prefs.put("reg-code",code);
					// The edition "full" is stored next to the registration details.
					prefs.put("edition","full");
					// save the prefs just in case
					try { prefs.flush(); } catch(Exception e) {}
					// restart the game
					dispose();
					game = new GameState();
					game.startGame();
				} else {
					// otherwise code+info is invalid
					JOptionPane.showMessageDialog(null,
						"Your upgrade information is invalid.\nMake sure you have entered it correctly.\nYou can just cut and paste the information.",
						"Upgrade Error ...", JOptionPane.WARNING_MESSAGE);						
				}
			}
		}
	}
	
	/**
	 * Puts the field's own placeholder back when it loses focus while empty.
	 */
	public void focusLost(FocusEvent fe) {
		JTextField field = (JTextField)fe.getSource();
		if( field == nameField && field.getText().length()==0 ) {
			field.setText(namePlaceholder); 
		} else if( field == emailField && field.getText().length()==0 ) {
			field.setText(emailPlaceholder); 
		} else if( field == codeField && field.getText().length()==0 ) {
			field.setText(codePlaceholder);
		}
	}
	
	public void focusGained(FocusEvent fe) {
		JTextField field = (JTextField)fe.getSource();
		// Clears any text starting with "<", so a placeholder vanishes on focus; typed text that
		// starts with "<" is cleared as well.
		if( field.getText().startsWith("<") ) {
			field.setText("");
		}
	}
	
	public void windowActivated(WindowEvent we) {}
	public void windowClosed(WindowEvent we) {}
	/**
	 * Runs when the user closes the frame. If a game is live it calls fatalError first; then, if
	 * that returns, System.exit(0) ends the process despite the dispose close operation.
	 */
	public void windowClosing(WindowEvent we) {
		JOptionPane.showMessageDialog(null,
			"Please consider getting the FULL version in the future ...",
			"Thank You!",JOptionPane.WARNING_MESSAGE);
		if( game != null ) {
			GameState.fatalError("RegisterWindow Exit");
		}
		// exit the application
		System.exit(0);
	}
	public void windowDeactivated(WindowEvent we) {}
	public void windowDeiconified(WindowEvent we) {}
	public void windowIconified(WindowEvent we) {}
	public void windowOpened(WindowEvent we) {}

}
