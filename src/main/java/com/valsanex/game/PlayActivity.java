/*
 * Runs a hangman-style word game in which the hidden word is the keyword of an ad picked at random
 * from the active ads in the local database. onCreate loads the ads, binds the views and calls
 * pickNewWord. pickNewWord fills letterStates with one string per character: "true" for shown,
 * "false" for a hidden letter and "null" for a blank. Each letter button goes through clickLetter
 * to guessLetter and then refreshBoard, which tests for a win, redraws the word and picks one of
 * nine images by wrongGuesses. A win or the eighth miss starts a thread that waits a second, then
 * opens ShowAd with the chosen ad's details.
 */
package com.valsanex.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valsanex.MainDrawer;
import com.valsanex.R;
import com.valsanex.dialog.BrandOfferDialog;
import com.valsanex.home.HomeFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;

public class PlayActivity extends AppCompatActivity {

	//Random object
	private Random random = new Random();

	//Incorrect guesses
	private int wrongGuesses = 0;
	
	//Current word
	private String word;
	/**
	 * Working copy of the active ads; currentIndex points into it for the word, the hint text, the
	 * hint dialog and the extras passed to ShowAd.
	 */
	private ArrayList<com.valsanex.model.AdDetails> ads = null;
	private int startCount = 0;
	//Lists to keep track of word
	private ArrayList<Boolean> revealed;
	/**
	 * Holds one entry per character of word, so maskedWord, refreshBoard and checkHint can all
	 * read it with the same index they use on word.
	 */
	private ArrayList<String> letterStates;
	
	int currentIndex;
	/**
	 * Recomputed by refreshBoard on every call; being public static, it is shared across instances
	 * and readable from other classes.
	 */
	public static boolean won;
	/**
	 * Allows one hint per word: checkHint reveals a letter only while this is false, and onCreate
	 * clears it after the word is picked.
	 */
	boolean hintUsed;
	//database helper
	public static com.valsanex.database.AdsDatabaseHelper dbHelper;
	static ArrayList<com.valsanex.model.AdDetails> adsList;
	TextView hintText;
	
	//Check if user pressed a letter
	private void guessLetter(char letterChar) {
		// Reveals every position holding exactly this char, so a repeated letter is uncovered at
		// once and case must match. A hit takes back one miss: clickLetter has already added one,
		// so a correct press nets zero, while a hint, which adds nothing first, removes an earlier
		// miss, e.g. 3 misses become 2.
		boolean found = false;
		for (int i = 0; i < word.length(); i++) {
			if (letterChar == word.charAt(i)) {
				//Make the letter visible
				letterStates.set(i, "true");
				found = true;
			}
		}
		if (wrongGuesses > 0 && found) {
			wrongGuesses--;
		}		
		// The button is hidden whether or not the letter was found, so each letter can be tried
		// only once per word.
		hideLetterButton(letterChar);
	}
	
	//Hide letter buttons when they are used
	private void hideLetterButton(char letterChar) {
		//Build button ID
		String buttonName = "button"+Character.toUpperCase(letterChar);
		//Get button resource ID
		int resID = getResources().getIdentifier(buttonName, "id", "com.valsanex");
		// The id is looked up by name, e.g. 'q' gives "buttonQ" in the com.valsanex package, so
		// layout ids must follow that pattern.
		Button letterButton = (Button)findViewById(resID);
		//Hide button once used
		letterButton.setVisibility(View.INVISIBLE);
	}
	
	//Get word to display current state
	private String maskedWord() {
		// Each character becomes two: the letter and a space if shown, "_ " if hidden, two spaces
		// for a blank. For "a b" with only b found this gives "_   b ". The losing display relies
		// on this two-character stride for its span offsets.
		String maskedword = new String();
		for(int i =0;i<letterStates.size();i++){
			if(letterStates.get(i).equals("true"))
				maskedword += word.charAt(i) + " ";
			else if(letterStates.get(i).equals("false"))
				maskedword += "_ ";
			else if(letterStates.get(i).equals("null"))
				maskedword += "  ";
		}
		Log.d("test", maskedword);
		return maskedword;
	}
	
	//Select new word
	private void pickNewWord() {
		//Get new random word
		currentIndex = random.nextInt(ads.size());
		// ads must be non-empty, since nextInt above needs a positive bound; nothing removes a
		// picked ad from the list, so the same ad can come up again.
		word = ads.get(currentIndex).getKeyword();
		Log.d("test", word);
		//New arrayList to track progress
		revealed = new ArrayList<Boolean>();
		letterStates = new ArrayList<String>();
		//Collect the letters of the chosen word
		HashSet<Character> uniqueLetters = new HashSet<Character>();
		//Loop through characters and display as masked
		for (int i = 0; i < word.length(); i++) {
			//Add to unique letters list
			uniqueLetters.add(word.charAt(i));
			//Mark letters as hidden, whitespace as blank and other characters (no button) as shown
			if(Character.isWhitespace(word.charAt(i)))
				letterStates.add("null");
			else if(!Character.isLetter(word.charAt(i)))
				letterStates.add("true");
			else
				letterStates.add("false");
		}
		
		// An empty custom hint hides the hint view; the view must already be bound, which is why
		// onCreate sets hintText before calling this.
		if(ads.get(currentIndex).getCustomHint().equals(""))
			hintText.setVisibility(View.GONE);
		else
			hintText.setText(ads.get(currentIndex).getCustomHint());
	}
	
	//Update word display and picture display
	private void refreshBoard() {

		//Check whether every letter is revealed
		won = true;
		// Any hidden letter means not won; characters marked shown and blanks never block a win.
		for (String rev : letterStates) {
			if (rev.equals("false")) {
				won = false;
				break;
			}
		}

		ImageView hangImg = (ImageView)findViewById(R.id.imageHanging);
		TextView wordFill = (TextView)findViewById(R.id.textFill);
		//Display appropriate hangman image
		if(won){
			hangImg.setImageResource(R.drawable.zero);
			//Hide all letter buttons
			for (int i = 0; i < 26; i++) {
				// i+97 walks from 'a' to 'z', the same lowercase letters clickLetter passes to
				// guessLetter.
				char nextChar = (char)(i+97);
				hideLetterButton(nextChar);
			}
			wordFill.setText(maskedWord());
			//show the full answer 


			//wait for 1 sec and go nxt
			Thread thread = new Thread() {
				// The wait runs on its own thread so the finished board stays visible for a second
				// without blocking the UI thread. The finally block runs even if the sleep is
				// interrupted, so ShowAd is still started.
				public void run() {
					try {
						sleep(1000L);
						finish();
					}catch(Exception e){
						Toast.makeText(getApplicationContext(),
								e.toString(),
								Toast.LENGTH_LONG).show();
					}finally {
						ShowAd.gameIdStored = false;
						int noAds = HomeFragment.prefs.getInt("noOfAdsSeen", 0);
						HomeFragment.prefs.edit().putInt("noOfAdsSeen", noAds).apply();
						// Extras come from the ad at currentIndex; "title" carries the word, and
						// views is parsed from its stored string, which throws
						// NumberFormatException unless it is a whole number.
						Intent i = new Intent(PlayActivity.this, ShowAd.class);
						i.putExtra("adsId", ads.get(currentIndex).getAdId());
						i.putExtra("adType", ads.get(currentIndex).getAdType());
						i.putExtra("isOffer", ads.get(currentIndex).getIsOffer());
						i.putExtra("cost", ads.get(currentIndex).getCost());
						i.putExtra("contactNo", ads.get(currentIndex).getContactNo());
						i.putExtra("lat", ads.get(currentIndex).getLat());
						i.putExtra("lon", ads.get(currentIndex).getLon());
						i.putExtra("orderUrl", ads.get(currentIndex).getOrderUrl());
						i.putExtra("offerTime", ads.get(currentIndex).getOfferTime());
						i.putExtra("offerDetail",ads.get(currentIndex).getOfferDetail());
						i.putExtra("address", ads.get(currentIndex).getAddress());
						i.putExtra("is_like", ads.get(currentIndex).getIsLike());
						i.putExtra("title", word);
						i.putExtra("view", Integer.parseInt(ads.get(currentIndex).getViews()));
						startActivity(i);
						finish();
					}
				}
			};
			thread.start();
		}

		else{
			// Below eight misses the masked word is drawn; at eight, the case below writes the
			// full answer instead.
			if(wrongGuesses < 8)
				wordFill.setText(maskedWord());
			// Picks the image for 0 to 8 misses; no case matches any other count, so the image is
			// then left as it was.
			switch (wrongGuesses) {
			case 0:
				hangImg.setImageResource(R.drawable.zero);
				break;
			case 1:
				hangImg.setImageResource(R.drawable.one);
				break;
			case 2:
				hangImg.setImageResource(R.drawable.two);
				break;
			case 3:
				hangImg.setImageResource(R.drawable.three);
				break;
			case 4:
				hangImg.setImageResource(R.drawable.four);
				break;
			case 5:
				hangImg.setImageResource(R.drawable.five);
				break;
			case 6:
				hangImg.setImageResource(R.drawable.six);
				break;
			case 7:
				hangImg.setImageResource(R.drawable.seven);
				break;
			case 8:
				hangImg.setImageResource(R.drawable.eight);
				//Hide all letter buttons
				for (int i = 0; i < 26; i++) {
					char nextChar = (char)(i+97);
					hideLetterButton(nextChar);
				}
				//In losing condition, show the unfilled characters in gray.
				String answer = new String(""); 
				// Writes every character followed by a space, the same stride as maskedWord, so
				// character i sits at offset i*2.
				for(int i =0;i<letterStates.size();i++)
					answer += word.charAt(i) + " ";
				SpannableString spannablePage = new SpannableString(answer);
				// Grays only letters still hidden, e.g. in "cat" with t unguessed the span covers
				// offsets 4 to 5 of "c a t ".
				for(int i =0;i<letterStates.size();i++){
					if(letterStates.get(i).equals("false"))
						spannablePage.setSpan(new ForegroundColorSpan(Color.GRAY), i*2, i*2+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);	
				}
				wordFill.setText(spannablePage, TextView.BufferType.SPANNABLE);
				//show word and next ad
				Thread thread = new Thread() {
					// Same delayed hand-off to ShowAd as on a win.
					public void run() {
						try {
							sleep(1000L);
							finish();
						}catch(Exception e){
							Toast.makeText(getApplicationContext(),
									e.toString(),
									Toast.LENGTH_LONG).show();
						}finally {
							ShowAd.gameIdStored = false;
							int noAds = HomeFragment.prefs.getInt("noOfAdsSeen", 0);
							HomeFragment.prefs.edit().putInt("noOfAdsSeen", noAds).apply();
							Intent i = new Intent(PlayActivity.this, ShowAd.class);
							i.putExtra("adsId", ads.get(currentIndex).getAdId());
							i.putExtra("adType", ads.get(currentIndex).getAdType());
							i.putExtra("isOffer", ads.get(currentIndex).getIsOffer());
							i.putExtra("cost", ads.get(currentIndex).getCost());
							i.putExtra("contactNo", ads.get(currentIndex).getContactNo());
							i.putExtra("lat", ads.get(currentIndex).getLat());
							i.putExtra("lon", ads.get(currentIndex).getLon());
							i.putExtra("orderUrl", ads.get(currentIndex).getOrderUrl());
							i.putExtra("offerTime", ads.get(currentIndex).getOfferTime());
							i.putExtra("offerDetail",ads.get(currentIndex).getOfferDetail());
							i.putExtra("address", ads.get(currentIndex).getAddress());
							i.putExtra("is_like", ads.get(currentIndex).getIsLike());
							i.putExtra("title", word);
							i.putExtra("view", Integer.parseInt(ads.get(currentIndex).getViews()));
							startActivity(i);
							finish();
						}
					}
				};
				thread.start();
				break;
			}
		}
		
	}
	
	//Used by the back button
	public void checkBack(View view) {
		// Lets a layout button reuse the back-key behaviour below.
		onBackPressed();
	}
	
	//Used by hint button
	public void checkHint(View view) {
		//next guess : 
		for(int i=0;i<word.length();i++){
			// Scans for the first position not yet shown, skipping blanks, and stops at the first
			// hidden letter whether or not the hint is still available. Revealing goes through
			// guessLetter, so every occurrence appears and the letter's button is hidden.
			if(!letterStates.get(i).equals("true")){//check for the letter
				if(letterStates.get(i).equals("false")){
					if(!hintUsed){
						hintUsed = true;
						guessLetter(word.charAt(i));
					}
					break;
				}
			}
				
		}
		// A hint that uncovers the last hidden letter sets off the win path here.
		this.refreshBoard();
		// The dialog opens on every press, even after the one hint has been used, and receives the
		// current ad's category and id.
		BrandOfferDialog dialog = new BrandOfferDialog(PlayActivity.this, 
				"Hint", 
				ads.get(currentIndex).getCategory(), ads.get(currentIndex).getAdId(),
				"Brand of");		
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.show();
	}
	
	//Used by the xml file
	public void clickLetter(View view) {
		// Counts a miss before matching, and guessLetter takes it back on a hit, e.g. 4 misses and
		// a letter in the word: 5, then back to 4.
		wrongGuesses++;
		switch (view.getId()) {
		case R.id.buttonA:
			guessLetter('a');
			break;
		case R.id.buttonB:
			guessLetter('b');
			break;
		case R.id.buttonC:
			guessLetter('c');
			break;
		case R.id.buttonD:
			guessLetter('d');
			break;
		case R.id.buttonE:
			guessLetter('e');
			break;
		case R.id.buttonF:
			guessLetter('f');
			break;
		case R.id.buttonG:
			guessLetter('g');
			break;
		case R.id.buttonH:
			guessLetter('h');
			break;
		case R.id.buttonI:
			guessLetter('i');
			break;
		case R.id.buttonJ:
			guessLetter('j');
			break;
		case R.id.buttonK:
			guessLetter('k');
			break;
		case R.id.buttonL:
			guessLetter('l');
			break;
		case R.id.buttonM:
			guessLetter('m');
			break;
		case R.id.buttonN:
			guessLetter('n');
			break;
		case R.id.buttonO:
			guessLetter('o');
			break;
		case R.id.buttonP:
			guessLetter('p');
			break;
		case R.id.buttonQ:
			guessLetter('q');
			break;
		case R.id.buttonR:
			guessLetter('r');
			break;
		case R.id.buttonS:
			guessLetter('s');
			break;
		case R.id.buttonT:
			guessLetter('t');
			break;
		case R.id.buttonU:
			guessLetter('u');
			break;
		case R.id.buttonV:
			guessLetter('v');
			break;
		case R.id.buttonW:
			guessLetter('w');
			break;
		case R.id.buttonX:
			guessLetter('x');
			break;
		case R.id.buttonY:
			guessLetter('y');
			break;
		case R.id.buttonZ:
			guessLetter('z');
			break;
		}
		refreshBoard();
	}
	
	@Override
	public void onBackPressed() {
		try{
			// Clears the ad held in ShowAd before leaving the game.
			ShowAd.currentAd = null;
		}catch(NullPointerException npe){
			npe.printStackTrace();
		}
		
		// NEW_TASK with CLEAR_TASK empties the current task, so MainDrawer becomes its only
		// activity and back does not return to the game.
		Intent i =  new Intent(this, MainDrawer.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getIntent();
		
		//hide the title bar before setting content view
		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
		setContentView(R.layout.activity_play);
		
		//Instantiate database
				dbHelper = new com.valsanex.database.AdsDatabaseHelper(getApplicationContext(), null, null, 1);
				// The result is copied into ads, so adding or removing entries in one list leaves
				// the other list unchanged.
				adsList = (ArrayList<com.valsanex.model.AdDetails>) dbHelper.getActiveAds();
				ads = new ArrayList<com.valsanex.model.AdDetails>(adsList);
		
		TextView wordFill = (TextView)findViewById(R.id.textFill);
		// hintText must be bound before pickNewWord, which hides it or fills it.
		hintText = (TextView)findViewById(R.id.texthint);
		//Select word
		pickNewWord();
		// Cleared after the word is picked, giving one hint for this word.
		hintUsed = false;
		//Show masked word
		wordFill.setText(maskedWord());
		
		//update board
		refreshBoard();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:	
			// The Up button returns to the parent activity declared for this one.
			NavUtils.navigateUpFromSameTask(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
