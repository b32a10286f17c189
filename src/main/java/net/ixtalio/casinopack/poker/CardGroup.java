package net.ixtalio.casinopack.poker;

import java.util.Vector;

/**
 *
 * Class for managing a bunch of Cards.
 */

public class CardGroup {

  // Flag indicating if all current cards are the same suit.
  private boolean flush = true;
  
  // Flag indicating if all current cards form a straight.
  private boolean straight = true;
  
  // Keeps track of the first card in any detected straight
  private int straightFrom = -1;
    
  // The vector containing cards in the order they were added
	private Vector cards = null;
  // The same cards ordered by rank, with Aces at the end
	private Vector sortedCards = null;
	
	
  // Initialise the vectors ready for use.
	public CardGroup() {
		
    // Both vectors always hold the same cards. size() reads 'cards', while the sort-dependent
    // lookups read 'sortedCards'.
    cards = new Vector();
    sortedCards = new Vector();
    
	}
	
	// Reset to an empty group.
	public void reset() {
		
		// straightFrom keeps its old value until the next change recomputes it.
		flush = true;
		straight = true;
		sortedCards.removeAllElements();
    cards.removeAllElements();

	}

	// Add a card to this group.
	public void addCard(Card _c) {
		
    boolean inserted = false;		
    cards.addElement(_c);
    
    // If card is not an Ace, add the card to the sorted list in order. Ace's will
    // mostly end up at the end of the sorted list so just addElement.
    if (_c.getRank() != 1) {
      
      for (int i = 0; i < sortedCards.size(); i++) {
        Card c2 = (Card) sortedCards.elementAt(i);
        
        // Inserts before the first card of equal or higher rank, or before the Aces, so ranks
        // ascend with Aces last. Adding a 7 to 3 9 A gives 3 7 9 A.
        if (!inserted && (c2.getRank() >= _c.getRank() || c2.getRank() == 1)) {
          sortedCards.insertElementAt(_c,i);
          inserted = true;
          break;
        }
      }

      if (!inserted)
        sortedCards.addElement(_c);
        
    } else
      sortedCards.addElement(_c);
    
		// The flush and straight flags are recomputed over the whole group after every change.
		updateSequences();
		
	}
	
	// Add cards from another group, but add a COPY of the cards.
	public void addGroup(CardGroup _cg) {
		
		// Copies arrive in the source's sorted order, not its insertion order.
		for (int i = 0; i < _cg.size(); i++)
			addCard(_cg.getSortedCard(i).copy());
		
	}
	
	// Adjust properties according to the new set of card(s) added.
	private void updateSequences() {

		int suitToMatch = -1;
		int nextValue = 0;
		
		flush = true;
		
		// Is this a flush?
		for (int i = 0; i < sortedCards.size(); i++) {
			
			Card c2 = (Card) sortedCards.elementAt(i);
			
			if (flush) {
				if (i == 0) 
					suitToMatch = c2.getSuit();
				else {
					if (c2.getSuit() != suitToMatch) 
						flush = false;
				}
			}
						
		}
		
    // An empty group, as after removing its last card, reads as a new group does.
    if (sortedCards.size() == 0) {
      straight = true;
      straightFrom = -1;
      return;
    }

    // A King may be followed by a high Ace.
    Card c = (Card) sortedCards.firstElement();
    // Ranks must rise by one from the lowest card, with King followed by Ace. For example, 10 J Q
    // K A is a straight from 10. A single card counts as a straight, and any repeated rank breaks
    // one.
    if (c.getRank() == 13) // King
      nextValue = 1;
    else
      nextValue = c.getRank() + 1;
    
		// Is this a straight?
		straightFrom = -1;
		straight = true;
		
		for (int i = 1; i < sortedCards.size(); i++) {
			c = (Card) sortedCards.elementAt(i);
			if (c.getRank() == nextValue) {

        if (nextValue == 13) // Reached King
          nextValue = 1;
        else
          nextValue++;
          
			} else {
				straight = false;
				break;
			}
		}
		
    if (straight)
      straightFrom = ((Card)sortedCards.firstElement()).getRank();     
    
			
		// Special case where the high Ace is the last card
		// in the list and we've not yet detected a Straight
		if (!straight && ((Card)sortedCards.lastElement()).getRank() == 1) {

      // Start at a value of 2 since Ace has already been put at the end	    
      nextValue = 2;
      
			straight = true;
			
			for (int i = 0; i < sortedCards.size() - 1; i++) {
				c = (Card) sortedCards.elementAt(i);
				
				if (c.getRank() == nextValue) {
          if (nextValue == 13)
            nextValue = 1;
          else
            nextValue++;
				} else { 
					straight = false;
					break;
				}
			}
			
      if (straight)
				straightFrom = 1;
         
		}
		
	}
	
	// Get a specific card out of the array. Use addCard to add.
	public Card getCard(int _i) {
		
		// An out-of-range index prints a message and returns null instead of throwing.
		try {
		  return ((Card) cards.elementAt(_i));
		} catch (Exception e) {
			System.out.println("Invalid card index " + _i);
			return null;
		}
		
	}

  // Get a specific card out of the sorted group
	public Card getSortedCard(int _i) {
		
		try {
		  return ((Card) sortedCards.elementAt(_i));
		} catch (Exception e) {
			System.out.println("Invalid card index " + _i);
			return null;
		}
		
	}

  public Card getFirstSorted() {
    return (Card) sortedCards.firstElement();
  }
  
  // Remove a card from this existing group.
	public void removeCard(Card _c) {
		
    Card c2 = null;
    
		// Remove the card from the 'cards' array
		for (int i2 = 0; i2 < cards.size(); i2++) {
			c2 = (Card) cards.elementAt(i2);
			// Matching is by value, and only the first match is removed from each list.
			if (c2.sameAs(_c)) {
				cards.removeElementAt(i2);
        break;
      }
		}

		// Remove the card from the 'sortedCards' array
		for (int i2 = 0; i2 < sortedCards.size(); i2++) {
			c2 = (Card) sortedCards.elementAt(i2);
			if (c2.sameAs(_c)) {
				sortedCards.removeElementAt(i2);
        break;
      }
		}
		
		updateSequences();		
	
	}
	
	// Replace a card
  public void replaceCardAt(int _i, Card _c) {
    
    try {
      // An out-of-range index is silently ignored.
      replaceCard((Card) cards.elementAt(_i),_c);
    } catch (Exception e) {
      
    }
    
  }
	public void replaceCard(Card _c1, Card _c2) {

    Card c = null;
    
		// Replace the card in the 'cards' array
		for (int i2 = 0; i2 < cards.size(); i2++) {
			c = (Card) cards.elementAt(i2);
			if (c.sameAs(_c1)) {
				// The card keeps its position in insertion order. The sorted list is updated below
				// by removing and reinserting.
				cards.setElementAt(_c2,i2);
        break;
      }
		}

		// Remove the card from the 'sortedCards' array
		for (int i2 = 0; i2 < sortedCards.size(); i2++) {
			c = (Card) sortedCards.elementAt(i2);
			if (c.sameAs(_c1)) {
				sortedCards.removeElementAt(i2);
        break;
      }
		}
		
		// Add the new card in sorted order (Ace's are placeholders at the end)
    if (_c2.getRank() != 1) {
      
      boolean inserted = false;
      
      for (int i = 0; i < sortedCards.size(); i++) {
        c = (Card) sortedCards.elementAt(i);
        
        if (!inserted && (c.getRank() >= _c2.getRank() || c.getRank() == 1)) {
          sortedCards.insertElementAt(_c2,i);
          inserted = true;
          break;
        }
      }

      if (!inserted)
        sortedCards.addElement(_c2);
        
    } else {
      sortedCards.addElement(_c2);
    }
		
    
		updateSequences();
		
	}
	
	// How many cards?
	public int size() {
		
		return cards.size();
		
	} 

	
	// Get a nice display String for what's in this group
  public String toString() {

    String s = "";
	
    for (int i1 = 0; i1 < sortedCards.size(); i1++)
      s = s + ((Card) sortedCards.elementAt(i1)).toString() + " ";
   
    s = s + "[";
    
    for (int i1 = 0; i1 < cards.size(); i1++)
      s = s + ((Card) cards.elementAt(i1)).toString() + " ";
   
    s = s + "]";
    
    // Both flags are true for zero or one card, hence the size test.
    if (flush && cards.size() > 1)
      s = s + " (flush)";
       
    if (straight && cards.size() > 1)
      s = s + " (straight from " + straightFrom + ")";
    
    return s;
    
  } 
  
  public boolean isFlush() {
    return flush;  
  }

  public boolean isStraight() {
    return straight;  
  }

  public boolean hasRank(int _r) {

    int s = cards.size();

    for (int i = 0; i < s; i++)
      if (((Card) cards.elementAt(i)).getRank() == _r)
        return true;

    return false;

  }

  public boolean containsCard(Card _c) {
    return containsRankSuit(_c.getRank(), _c.getSuit());
  }
  
  public boolean containsAll(CardGroup _cg) {
    
    for (int i = 0; i < _cg.size(); i++) {
      // Matching is by rank and suit, so copies count. An empty _cg always gives true.
      if (!containsCard(_cg.getSortedCard(i)))
        return false;
    }
    
    return true;
    
  }
  
  public boolean containsRankSuit(int _r, int _s) {

    Card c = null;
    int sc = cards.size();

    for (int i = 0; i < sc; i++) {
      
      c = (Card) cards.elementAt(i);

      if (c.getRank() == _r && c.getSuit() == _s)
        return true;
        
    }

    return false;

  }
  
  public int indexOf(Card _c) {
  
    for (int i2 = 0; i2 < cards.size(); i2++) {
      Card c2 = (Card) cards.elementAt(i2);
      // This is a value match, so a copy still finds its card's position. Returns -1 when the card
      // is absent.
      if (c2.sameAs(_c)) 
        return i2;
    }

    return -1;
    
  }
  
  public CardGroup copy() {
  
    CardGroup cg = new CardGroup();

		// Unlike addGroup, this keeps insertion order.
		for (int i = 0; i < cards.size(); i++)
			cg.addCard(((Card)cards.elementAt(i)).copy());

    return cg;
    
  }
  
  public int getStraightFrom() {
    return straightFrom;
  }
  
}
