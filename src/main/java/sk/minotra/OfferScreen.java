/*
 * Builds and drives an offer screen: createScreen lays out a background, a hand pointer, accept
 * and reject buttons, a money text box and sixteen priced slots in two columns, and stores the
 * root in the static screen field. updateSelection then disables a leading run of slots and puts
 * the rest into the offer, whose value totalPrice computes and the text box shows. Each reject
 * click disables some offered slots at random and recomputes the value until one slot is left;
 * accepting, or reaching that last slot, credits the value to the stats and queues a text on the
 * parent. createScreen must run before updateSelection or onEvent, since both look widgets up
 * through screen.
 */
package sk.minotra;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sk.minotra.ui.Bounds;
import sk.minotra.ui.Button;
import sk.minotra.ui.ComponentGroup;
import sk.minotra.ui.GameView;
import sk.minotra.ui.Widget;
import sk.minotra.ui.style.Layout;
import sk.minotra.ui.style.Theme;
import sk.minotra.ui.event.Event;
import sk.minotra.ui.event.Listener;

public final class OfferScreen implements Listener {
	
	/** Widget IDs */
	private static final int BACKGROUND_ID = 1;
	private static final int HAND_ID = 6;
	private static final int ACCEPT_ID = 2;
	private static final int REJECT_ID = 3;
	private static final int MONEY_BOX_ID = 8;
	
	/** Slot type definitions */
	private static final int LOW_TYPE_ID = 101;
	/**
	 * HIGH_TYPE_ID is LOW_TYPE_ID plus the eight low slots, so types 101 to 116 form one run and
	 * type minus LOW_TYPE_ID indexes prices for both columns.
	 */
	private static final int HIGH_TYPE_ID = 109;
	
	/**
	 * Images are static and loaded only while still null, so later screens reuse them.
	 */
	private static Image screenBg;
	private static Image acceptImage;
	private static Image rejectImage;
	private static Image handImage;
	
	/**
	 * All possible low value images.
	 */
	private static final String[] lowPaths = { 
		"/s3la1.png", "/s3la2.png", "/s3la3.png", "/s3la4.png", 
		"/s3la5.png", "/s3la6.png", "/s3la7.png", "/s3la8.png" 
	};
	
	private static Image[] lowImages = new Image[lowPaths.length];
	
	/**
	 * All possible high value images.
	 */
	private static final String[] highPaths = { 
		"/s3ha1.png", "/s3ha2.png", "/s3ha3.png", "/s3ha4.png", 
		"/s3ha5.png", "/s3ha6.png", "/s3ha7.png", "/s3ha8.png" 
	};
	
	private static Image[] highImages = new Image[highPaths.length];
	
	/** Game stats */
	private ReelGame stats;
	
	/** Parent level */
	private GameScreen parent;
	
	/** Sounds */
	private SoundSettings settings;
	
	/** Renderer and wallet */
	private Theme skin;
	private Wallet wallet;
	
	/** Root screen */
	public static ComponentGroup screen;
	
	/** Slot values in cents */
	private static final int[] prices = { 1, 10, 25, 50, 100, 200, 300, 400, 500, 800, 1000, 1500, 2000, 3000, 5000, 7000 };
	
	/** Selected items */
	private Vector selected = new Vector();
	
	
	public OfferScreen(GameScreen parentScreen) {
		parent = parentScreen;
		stats = GameScreen.getStats();
		settings = parentScreen.getSettings();
		skin = parentScreen.renderer;
		wallet = parentScreen.wallet;
	}
	
	
	public final void setSettings(SoundSettings s) {
		settings = s;
	}
	
	
	public final ComponentGroup createScreen(Graphics g) {
		/* Load background for third screen */
		if (screenBg == null)
			screenBg = ImageLoader.load("/screen3Bg.png");
		Layout layout;
		// The layout is kept so the background can be sized to the root bounds.
		ComponentGroup root = new ComponentGroup(layout = new Layout(), g);
		
		/* Assign access pointer */
		screen = root;
		
		/* Setup root widget */
		root.setType(BACKGROUND_ID);
		// The root starts below the GameScreen background image and spans the screen width and the
		// offer background height.
		root.setBounds(new Bounds(0, GameScreen.background.getHeight(), GameView.screenWidth, screenBg.getHeight()));
		root.setClickListener(this);
		root.attachFocusListener(this);
		
		/* Create background */
		Button bg, hand;
		bg = new Button(skin, false);
		bg.setType(7);
		bg.setImage(screenBg);
		bg.setBounds(layout.boundsFor(root));
		
		/* Create hand pointer */
		hand = new Button(skin, false);
		if (handImage == null)
			handImage = ImageLoader.load("/hand.png");
		hand.setType(HAND_ID);
		hand.setImage(handImage);
		root.addChild(bg);
		
		/* Create OK */
		Button okBtn;
		okBtn = new Button(skin, true);
		okBtn.setType(ACCEPT_ID);
		if (acceptImage == null)
			acceptImage = ImageLoader.load("/bTakeOffer.png");
		okBtn.setImage(acceptImage);
		okBtn.setBounds(new Bounds(146, 477, acceptImage.getWidth(), 
				acceptImage.getHeight()));
		okBtn.setEnabled(true);
		okBtn.setClickListener(this);
		
		/* Create CANCEL */
		Button cancelBtn;
		cancelBtn = new Button(skin, true);
		cancelBtn.setType(REJECT_ID);
		if (rejectImage == null)
			rejectImage = ImageLoader.load("/bRejectOffer.png");
		cancelBtn.setImage(rejectImage);
		cancelBtn.setBounds(new Bounds(146, 537, rejectImage.getWidth(), 
				rejectImage.getHeight()));
		cancelBtn.setEnabled(true);
		cancelBtn.setClickListener(this);
		
		/* Create text item */
		TextBox textBox;
		textBox = new TextBox(wallet);
		textBox.setType(MONEY_BOX_ID);
		textBox.setBounds(new Bounds(143, 385, 74, 50));
		textBox.setText("");
		textBox.setEnabled(true);
		textBox.centered = true;
		
		/* Add OK and CANCEL */
		root.addChild(okBtn);
		root.addChild(cancelBtn);
		root.addChild(textBox);
		
		/* Create low slots */
		for (int i = 0; i < lowPaths.length; i++) {
			Button item = null;
			if (lowImages[i] == null)
				lowImages[i] = ImageLoader.load(lowPaths[i]);
			item = new Button(skin, false);
			item.setType(LOW_TYPE_ID + i);
			item.setImage(lowImages[i]);
			// Slots stack down a column 60 pixels apart, low ones at x 39 and high ones at x 253;
			// the eighth slot (i 7) sits at y 537.
			item.setBounds(new Bounds(39, 117 + i * 60, lowImages[i].getWidth(), lowImages[i].getHeight()));
			item.setEnabled(true);
			root.addChild(item);
		}
		
		/* Create high slots */
		for (int i = 0; i < highPaths.length; i++) {
			Button item = null;
			if (highImages[i] == null)
				highImages[i] = ImageLoader.load(highPaths[i]);
			item = new Button(skin, false);
			item.setType(HIGH_TYPE_ID + i);
			item.setImage(highImages[i]);
			item.setBounds(new Bounds(253, 117 + i * 60, highImages[i].getWidth(), highImages[i].getHeight()));
			item.setEnabled(true);
			root.addChild(item);
		}
		
		// The hand is added after every other child; its bounds are first set by the focus handler
		// in onEvent.
		root.addChild(hand);
		root.focusNext();
		root.focus(root.getByType(ACCEPT_ID));
		
		return root;
	}
	
	
	/**
	 * Sums the prices of the selected slots and, for two or more, divides by count plus one with
	 * integer division: all 16 slots sum to 21886 cents and give 21886 / 17 = 1287, shown as
	 * $12.87.
	 */
	private int totalPrice() {
		int sum = 0;
		int n = selected.size();
		if (n == 0)
			return 0;
		/* Count the prices */
		for (int i = 0; i < n; i++) {
			Widget item = (Widget) selected.elementAt(i);
			int type = item.getType();
			sum += prices[type - LOW_TYPE_ID];
		}
		/* When only one item, there is no reduction */
		if (n == 1)
			return sum;
		return sum / (n + 1);
	}
	
	
	/**
	 * Disable the first n slots and offer the remaining ones.
	 */
	public final void updateSelection(int n) {
		/* Search low slots */
		selected.removeAllElements();
		// Walks all 16 types in order; the first n are disabled and the rest enabled and offered,
		// so n of 3 offers types 104 to 116. An n of 0 or less offers all; 16 or more offers none
		// and shows $0.00.
		for (int i = 0; i < prices.length; i++) {
			Widget item = screen.getByType(LOW_TYPE_ID + i);
			if (n > 0) {
				item.setEnabled(false);
				--n;
			} else {
				item.setEnabled(true);
				selected.addElement(item);
			}
		}
		
		TextBox offer = (TextBox) screen.getByType(MONEY_BOX_ID);
		int p = totalPrice();
		// Formats cents as dollars with two decimals: 5 gives $0.05 and 1287 gives $12.87.
		offer.setText("$" + (p / 100) + "." + (p % 100 < 10 ? "0" : "") + (p % 100));
		offer.cursor = offer.target;
	}
	
	
	/**
	 * Claim reward.
	 */
	private void applyCredit(boolean all) {
		if (settings != null)
			settings.playSound(5, 1);
	
		if (all) {
			/* Keep accept button enabled */
			screen.getByType(ACCEPT_ID).setEnabled(true);
		}
		
		/* Increase money */
		int credit = totalPrice();
		// The credit is the value of the selection as it stands, computed before anything changes.
		stats.addCredits(credit);
		// Uses the same dollar format as the offer box, with a leading plus sign.
		parent.addQueued("+$" + (credit / 100) + "." + (credit % 100 < 10 ? "0" : "") + (credit % 100));
		
		/* Switch to first screen */
		GameScreen.pendingTab = 1;
	}
	
	
	public final void onEvent(Event e) {
		/* Events of the root group */
		if (e.getSource().getType() == BACKGROUND_ID) {
			
			if (e.getCode() == ComponentGroup.EVENT_FOCUS) {
				/* Move hand next to the focused widget */
				ComponentGroup root = (ComponentGroup) e.getSource();
				Widget slot = root.getFocused();
				Bounds b = slot.getBounds();
				
				Widget hand = root.getByType(HAND_ID);
				if (hand != null) {
					// The hand goes up and left of the focused widget by a third of its width and
					// height: bounds at (39, 117) sized 90 by 60 put it at (9, 97).
					hand.setBounds(new Bounds(b.getX() - b.width / 3, b.getY() - b.height / 3, handImage.getWidth(), handImage.getHeight()));
					root.invalidate();
				}
			} else if (e.getCode() == 7) {
				/* Toggle offer buttons */
				Widget accept = screen.getByType(ACCEPT_ID);
				Widget reject = screen.getByType(REJECT_ID);
				accept.setEnabled(!accept.isReady());
				reject.setEnabled(!reject.isReady());
			}
			
			// Root events invalidate the root's parent after either branch and then continue to
			// the idle check below, where type BACKGROUND_ID matches no case.
			e.getSource().getParent().invalidate();
		}
		
		/* If not idle, discard this event */
		if (!parent.isIdle())
			return;
		
		// Accept and reject clicks are acted on only while the parent reports idle.
		switch (e.getSource().getType()) {
		case ACCEPT_ID:
			if (e.getCode() == Widget.EVENT_CLICK) {
				/* Accept */
				applyCredit(true);
			}
			break;
		
		case REJECT_ID:
			if (e.getCode() == Widget.EVENT_CLICK) {
				/* Reject and make a smaller offer */
				
				/* Keep reject button enabled */
				screen.getByType(REJECT_ID).setEnabled(true);
				
				/* Filters */
				int n = selected.size();
				// A rejection removes 1 slot for two or fewer offered, 2 for an even count above
				// two and 3 for an odd one; six offered leave four, five offered leave two.
				int filterCount = 1;
				/* When big amount of selection, remove more */
				if (n > 2)
					filterCount = (n % 2) == 0 ? 2 : 3;
				
				/* Filter */
				for (int i = 0; i < filterCount; i++) {
					// randomIndex gets the current size on each pass, since every removal shrinks
					// selected.
					int index = parent.randomIndex(selected.size(), true);
					Widget filter = (Widget) selected.elementAt(index);
					filter.setEnabled(false);
					selected.removeElementAt(index);
				}
				
				/* Only one left */
				if (selected.size() == 1) {
					// Once a single slot remains it is credited as if accepted, but without
					// re-enabling the accept button.
					applyCredit(false);
				} else {
					if (settings != null)
						settings.playSound(1, 1);
					
					TextBox offer = (TextBox) screen.getByType(MONEY_BOX_ID);
					int p = totalPrice();
					offer.setText("$" + (p / 100) + "." + (p % 100 < 10 ? "0" : "") + (p % 100));
					offer.cursor = offer.target;
				}
			}
			break;
		}
	}
	
}
