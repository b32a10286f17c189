package net.ixtalio.casinopack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import net.ixtalio.casinopack.support.CustomFont;
import net.ixtalio.casinopack.common.Screen;

//This is the menu screen, where a user can chose a game.
public class MainMenu extends Screen{
	/**
	 * 0 is the splash. Values 1 to 3 select a row and equal the game ids BJACK, VPOKER and SLOTS
	 * passed to launchGame.
	 */
	private int state=0;
	private boolean highlightVisible=false;
	/**
	 * Counts ticks of an 11-tick blink cycle.
	 */
	private int blinkCounter=0;
	private CasinoPack app=null;
	private Image splashImage;
	private Image selectorOnImage;
	private Image selectorOffImage;
	private CustomFont font;
	//Create the menu screen
	public MainMenu(CasinoPack app){
		this.app=app;
		state=0;
	}
	// Loads the game resources
	public void loadResources(){
		//Load background images and fonts
		splashImage=loadImage("/splash.jpg");
		selectorOnImage=loadImage("/selector_on.jpg");
		selectorOffImage=loadImage("/selector_off.jpg");
		font=new CustomFont("/fonts/komik");

	}


	// Removes resources from memory.
	// This method is called if another game is started.
	public void releaseResources(){
		// remove data
		
		selectorOffImage=null;
		selectorOnImage=null;
		splashImage=null;
		if(font!=null){
			font.dispose();
			font=null;
		}
		// Asks for a collection straight after the references are dropped, before the next screen
		// loads its own images.
		System.gc();
	}

	//Called to update the animations etc.
	public void update(int elapsedMs){
		//Update animations
		blinkCounter++;
		// After the increment the counter runs 1 to 11. Values 1 to 7 show the highlight, 8 to 11
		// hide it, and 11 wraps to 0, so it is lit 7 of every 11 ticks.
		if(blinkCounter>=8){
			highlightVisible=false;
			if(blinkCounter==11){
				blinkCounter=0;
			}
		}
		else{
				highlightVisible=true;
		}
	}


	// Paints the menu to the given graphics.
	// The width and height of the game screen are also provided.
	public void paint(Graphics g,int width,int height){
		//set up a black canvas for the game
		g.setColor(0);
		g.fillRect(0,0,width,height);
		Font systemFont=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		g.setFont(systemFont);
		g.setColor(0xffffff);
		// Drawn first, so the splash or selector image painted afterwards covers it where they
		// overlap.
		g.drawString("Loading, please wait ...",(width-systemFont.stringWidth("Loading, please wait ..."))>>1,(height-systemFont.getHeight())>>1,Graphics.TOP|Graphics.LEFT);

		//Set up the coordinates for the selection areas
		int x=(width-selectorOffImage.getWidth())>>1;
		int y=(height-selectorOnImage.getHeight())>>1;
		//Paint the menu background
	 	if(state==0){
			//Draw splash image
			if(splashImage!=null)
				g.drawImage(splashImage,x,y,Graphics.TOP|Graphics.LEFT);
			// The title is drawn twice, first one pixel right and down and then in place, giving
			// an offset copy behind it.
			if(font!=null)
				font.drawString(g,"Example Games",1+((width-font.stringWidth("Example Games"))>>1),height-font.getHeight()-5+1);
			if(font!=null)
				font.drawString(g,"Example Games",(width-font.stringWidth("Example Games"))>>1,height-font.getHeight()-5);
		}else{
			//Draw menu options
			if(selectorOffImage!=null)
				g.drawImage(selectorOffImage,x,y,Graphics.TOP|Graphics.LEFT);
			// The selector image holds three equal rows. Each state clips to one row so only that
			// part of the lit image shows.
			int oneThirdHeight=selectorOffImage.getHeight()/3;
			//Now draw the blinking highlight over the selected option
			if(state==1){
				// Clip selector to top
				g.setClip(x,y,width,oneThirdHeight);
			}else if(state==2){
				g.setClip(x,y+oneThirdHeight,width,oneThirdHeight);
			}else if(state==3){
				g.setClip(x,y+oneThirdHeight*2,width,oneThirdHeight);
			}
			if(highlightVisible&&selectorOnImage!=null)
				g.drawImage(selectorOnImage,x,y,Graphics.TOP|Graphics.LEFT);
			//Reset the clipping area to the full screen.
			g.setClip(0,0,width,height);
			//paint the menu text labels
			if(font!=null){
				// Labels are drawn after the clip reset. Drawn earlier, they would be cut to the
				// highlighted row.
				drawButton(g,"Start Game",font);
			}
			if(font!=null){
				drawButtonRight(g,"Exit",font);
			}
		}
	}
	//Called to set the intitial state of the menu.
	public void activate(){
		// Skips the splash and selects the top row.
		state=1;

	}
	// Called when a key is pressed.
	// The game action is a Canvas game action such as Canvas.UP.
	// The soft key is the one pressed: 1 starts the selected game, 2 exits.
	public void handleKey(int keyCode,int gameAction,int softKey){
		// In the splash state any key only leaves the splash and is not acted on.
		if(state==0){
			state=1;
		}
		else{
			// FIRE or soft key 1 launches the game whose id equals the selected row.
			if(softKey==1||gameAction==Canvas.FIRE){
				// Pass game id to the app
				app.launchGame(state);
			}else if(softKey==2){
				app.exit();
			}else{
				// move the selection up or down
				if(gameAction==Canvas.UP){
					// UP and DOWN wrap around between rows 1 and 3.
					if(state==3)
						state=2;
					else if(state==2)
						state=1;
					else if(state==1)
						state=3;
				}else if(gameAction==Canvas.DOWN){
					if(state==3)
						state=1;
					else if(state==2)
						state=3;
					else if(state==1)
						state=2;
				}
			}
		}
	}
	
}
