package net.ixtalio.casinopack.poker;

/**
 *
 * Class for modelling a Card.
 **/

public class Card {

	/**
	 * Indexed by suit 0-3, in the same order as the letters c, d, h, s used by toString and the
	 * String constructor.
	 */
	public static final String[] suitNames = new String[] {"Clubs", "Diamonds", "Hearts", "Spades"};
  /**
   * Indexed by rank; slot 0 is shown for a card whose String did not parse.
   */
  public static final String[] rankNames = new String[] {"N/A", "A", "2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K"};

  // Rank is 1-13 (Ace is 1) and suit is 0-3.
  private int rank = 0, suit = 0;
	
	public Card(int _rank, int _suit) {
	  rank = _rank;
	  suit = _suit;
	}

  // Construct a Card using a String description for rank and suit
  public Card(String _rs) {
    
    // Any other length leaves rank 0 and suit 0, which prints as "N/Ac".
    if (_rs.length() == 2) {
      
      char rankChar = _rs.toLowerCase().charAt(0);
      char suitChar = _rs.toLowerCase().charAt(1);
      
      // Hearts is the fallback, so any unrecognised suit letter reads as hearts.
      suit = 2;
      if (suitChar == 'c') suit = 0;
      else if (suitChar == 'd') suit = 1;
      else if (suitChar == 's') suit = 3;

      if (rankChar == 't') rank = 10;
      else if (rankChar == 'j') rank = 11;
      else if (rankChar == 'q') rank = 12;
      else if (rankChar == 'k') rank = 13;
      else if (rankChar == 'a') rank = 1;
      else if (Character.isDigit(rankChar)) rank = Character.digit(rankChar,10);
      
    }
  }
  
	public int getRank() {
	  return rank;
	}
	
	public int getSuit() {
	  return suit;
	}

  // Convert to a String "6c" for example
  public String toString() {
    
    // Rank must be 0-13 or this lookup throws. A ten prints as "10h", not with the "t" the parser
    // reads.
    String s = rankNames[rank];
		
		switch (suit) {
		  case 0 :
        s = s + 'c';
		    break;
		  case 1 :
        s = s + 'd';
		    break;
		  case 2 :
        s = s + 'h';
		    break;
		  case 3 :
        s = s + 's';
		    break;
        
		}
		
    return s;
    
  }
  
  // Check to see if a card has the same rank and suit
  public boolean sameAs(Card _c) {
  
    // Compares by value, so a copy matches its original.
    if ((rank == _c.getRank()) && (suit == _c.getSuit()))
      return true;
    
    return false;
    
  }
  
  // Returns a new card with the same rank and suit
  public Card copy() {
    return new Card(rank,suit);
  }

}
