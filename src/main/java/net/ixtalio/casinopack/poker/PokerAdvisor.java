package net.ixtalio.casinopack.poker;

import java.util.Vector;

/**
 *
 * Class that scans a hand and makes strategy recommendations.
 */

public class PokerAdvisor {

  /**
   * Indexed by the handRank from classify(), lowest paying hand first. A handRank of -1 means no
   * paying hand.
   */
  public static final String[] handNames = new String[] {
    "Jacks or Better",
    "Two Pair",
    "Three of a Kind",
    "Straight",
    "Flush",
    "Full House",
    "Four of a Kind",
    "Straight Flush",
    "Royal Flush"
  };

  /**
   * strategyNames, exampleHands and strategyDescriptions are all indexed by strategyIndex, from 0
   * (strongest) to 15 (weakest). The three arrays must stay the same length and order.
   */
  public static final String[] strategyNames = new String[] {
    "Four of a kind, straight flush, royal flush",
    "4 to a royal flush",
    "Three of a kind, straight, flush, full house",
    "4 to a straight flush",
    "Two pair",
    "High pair",
    "3 to a royal flush",
    "4 to a flush",
    "Low pair",
    "4 to an outside straight",
    "2 suited high cards",
    "3 to a straight flush",
    "2 unsuited high cards",
    "Suited 10/J, 10/Q, or 10/K",
    "One high card",
    "Discard everything"    
  };


  public static final String[] exampleHands = new String[] {
    "",
    "7d Th Jh Qh Kh",
    "",
    "5d 6d 8d 9d Js",
    "4d 4s Jh Js Qd",
    "5d 9s Qh Qs Ac",
    "5d 7h Jc Kc Ac",
    "6s 9s 2s Js 5d",
    "2s 6d 6s Jh 9d",
    "4s 5h 6d 7d Qs",
    "3s 9h Js Qh Ks",
    "4s 6h 7h 9h Ks",
    "5s 8h Jc Ks Ad",
    "3c 8s 5s Th Qh",
    "3s 9h 5c Tc Qs",
    "3s 7c 4d 9d Th"
    
  };
 
  public static final String[] strategyDescriptions = new String[] {
    "These are the the top three hands in poker and you should always hold all the cards " + 
    "to receive the payout. Often a royal flush will give an even higher payout if you " +
    "have placed a maximum bet so it is important to always bet the maximum if you can " +
    "afford to.",

    "If you hold 4 cards to a royal flush you should always hold them, even if your 5 card " +
    "hand is a flush or a straight. This is because the royal flush has a such a high " +
    "payout that it is worth taking a risk for the highest payout.",

    "These are great hands and you should always hold all the cards (or the three of a kind). " +
    "The only deviation from this rule is when you hold 4 cards to a royal flush in which case " +
    "it is better to hold those 4 cards as the payout for a royal flush is so high.",

    "A straight flush is only bettered by a royal flush and has a good payout. If you hold 4 " +
    "cards to a straight flush you should always hold those four cards unless your hand also " +
    "forms a flush or straight. A flush or straight is only worth breaking if you have 4 cards " + 
    "to a royal flush.",

    "This is a fairly common hand in video poker and you should hold the two pairs unless you " +
    "have anything better. Unlike a single pair, the value of each pair doesn't have to be a " +
    "high pair meaning that any card values can form the two pairs, not just jacks or better.",

    "This is the most common paying hand in video poker, although it only ever pays even money. " +
    "The pair must be formed of two high cards (jack, queen, king or ace).",

    "If you have 3 cards to a royal flush it is best to hold those cards over other non-paying " +
    "hands such as a low pair or 4 to a flush. Although the odds of getting the two remaining " +
    "cards are slim the payout is so high that it is worth the risk, there is also the better " +
    "chance of getting a flush or or non-flush straight.",

    "When you have four cards of the same suit it is almost always best to hold these cards. " +
    "The odds of getting the remaining suit card to finish the flush are quite good as there " +
    "are a possible 9 cards that can complete the hand. However, don't be tempted to hold 3 " +
    "cards to flush as the odds of drawing two suited cards are too high.",

    "A low pair is any pair lower than a pair of Jacks (Ace is considered a high card). " +
    "Although a low pair is not a winning hand, by holding the pair you have a good chance " +
    "of drawing to three (or even four) of a kind, two pair or even a full house. A common " +
    "mistake is to hold an additional high card with the low pair. As two pair pays the same " +
    "with both low and high pairs,  holding the extra card just reduces the odds of improving " +
    "the hand.",

    "If you hold 4 cards to outside straight this means that that there are a possible 8 cards " +
    "that can complete your straight, in this example either a 3 or 8. However, don't be " +
    "tempted to hold 4 cards to an inside straight (e.g. 4s 5h 7d 8d Qh) as only 4 cards can " +
    "complete an inside straight. Remember, both A234 and JQKA are inside straights as only " +
    "one card can complete the straight.",

    "If your initial hand only has a number of unpaired high cards it is always best to hold " +
    "the two high cards of the same suit. This way you have the chance of drawing a high pair " + 
    "or two pair with the more unlikely possibility of getting a flush, straight or even " + 
    "straight flush.",

    "Although unlikely, if you have 3 cards to a straight flush it is best to hold onto these " +
    "as the payout for a straight flush is so high and there is also the possibility of " +
    "drawing a flush or straight. 3 cards to a royal flush is an even better hand to hold and " +
    "is preferable to 4 cards to a flush!",

    "A very common initial hand, where it is always best to hold 2 high cards, even better if " +
    "they are suited. The aim will be to draw to pair or two pair. The reason for choosing the " +
    "lower two high cards is because they have a better chance of forming a straight. Don't be " +
    "tempted to hold more than two high cards though, as this will only reduce your chances of " +
    "improving your hand.",

    "A weak starting hand, the reason for holding the suited ten is because of the slim probability " +
    "of drawing to a royal flush. It is more probable to draw a pair or possibly a straight or " +
    "flush but don't get your hopes up.",

    "Unfortunately a common opening hand but only slightly better than discarding everything. " +
    "It is best to hold a single high card if you have one in the hope of drawing to a high pair " +
    "or possibly two pair.",

    "Fortunately this isn't a particularly common opening hand which is just as well. Don't hold " +
    "anything and hope to draw that winning hand! Don't be tempted to hold a low card just for the " +
    "sake of it."
  };
  
           
  // ------------------------------------------------------------------


  private CardGroup bestFlush, threeOfAKind, highCards, holdCards;
  private Vector pairs, partialStraights;
  private int handRank = -1;
  /**
   * 15 means "Discard everything". It stays the default until chooseHolds finds something better.
   */
  private int strategyIndex = 15;

    
  /**
   * Expects a five-card hand and returns a handNames index or -1. With fewer than five cards it
   * returns -1 without updating stats, holds or strategy.
   */
  public int evaluate(CardGroup _hand) {
		
    // Won't get anywhere if only 4 cards dealt!
    if (_hand.size() < 5)
      return -1;
		
    // classify must run first, because chooseHolds reads the groups it builds.
    classify(_hand);

    PokerApp.debugLog("-- Stats -----------------------------------------------------------------");

    PokerApp.debugLog("Best flush ....... " + bestFlush.toString()); 

    if (threeOfAKind.size() >= 3)
      PokerApp.debugLog("3/4 of a Kind .... " + threeOfAKind.toString()); 
			
    if (pairs.size() > 0) {
      PokerApp.debugLog("Pairs: ");
      for (int i = 0; i < pairs.size(); i++)
        PokerApp.debugLog("\t" + ((CardGroup)pairs.elementAt(i)).toString());
    }

    if (partialStraights.size() > 0) {
      PokerApp.debugLog("Partial Straights:");
      for (int i = 0; i < partialStraights.size(); i++)
        PokerApp.debugLog("\t" + ((CardGroup)partialStraights.elementAt(i)).toString());
    }
    
    chooseHolds(_hand);
    
    PokerApp.debugLog("Suggested Strategy: " + strategyNames[strategyIndex]);
    PokerApp.debugLog("Hold Cards : " + holdCards.toString());
    
    return handRank;
 
  }
 
  // Does the bulk of creating partial sequence subsets and evaluating the overall rank of the given hand 
  private void classify(CardGroup _hand) {
    
    bestFlush = filterDominantSuit(_hand);
		
		threeOfAKind = findOfAKind(_hand);
    pairs = findPairs(_hand);
    
    partialStraights = findPartialStraights(_hand);
    
    // The hand is read in sorted order, so highCards lists J, Q, K and then Aces. Its first
    // entries are therefore the lowest high cards.
    highCards = new CardGroup();
    
    for (int i = 0; i < _hand.size(); i++) {
      Card c = _hand.getSortedCard(i);
      if (c.getRank() >= 11 || c.getRank() == 1)
        highCards.addCard(c);
    }
    
      
    // Set handRank which describes the type of hand we have (an index into handNames)
		handRank = -1;
		
		// Highest First!
		if (_hand.isStraight() && _hand.isFlush()) {
		  // Only 10 J Q K A starts from 10. An Ace-low straight flush starts from 1 and ranks as a
		  // plain straight flush.
		  if (_hand.getStraightFrom() == 10)
        handRank = 8;
			else
	      handRank = 7;	
		} else if (threeOfAKind.size() == 4)
		  handRank = 6;
		else if (threeOfAKind.size() == 3 && pairs.size() >= 1)
		  handRank = 5;
		else if (_hand.isFlush())
		  handRank = 4;
		else if (_hand.isStraight())
		  handRank = 3;
		else if (threeOfAKind.size() == 3)
		  handRank = 2;
		else if (pairs.size() >= 2)
		  handRank = 1;
		else if (pairs.size() > 0) {
      // Reached only with exactly one pair. Jacks, Queens, Kings and Aces qualify.
      int rank = ((CardGroup)pairs.firstElement()).getSortedCard(0).getRank();		
      if (rank >= 11 || rank == 1)
        handRank = 0;
    }
     
    
  }
  
  // Only called after the classify() function has been run. Picks the cards to hold by
  // checking strategies from weakest to strongest, so the strongest match wins.
  public void chooseHolds(CardGroup _hand) {

    // Lowest first!
    strategyIndex = 15;
    // Checks run weakest first, and each match resets holdCards. The last and strongest match
    // therefore sets both the hold and strategyIndex, so reordering blocks changes priority.
    holdCards = new CardGroup();

    if (highCards.size() > 0) {
      holdCards.reset();
      holdCards.addCard(highCards.getFirstSorted());
      strategyIndex = 14;
    }

    
    // If there is a 10 suited with a J, Q or K, choose the 10 and the lowest of those.
    for (int i = 0; i < 4; i++) {
      // Suits are tried 0 to 3, and the first qualifying suit wins. New Card objects work because
      // getHoldIndexes matches by value.
      if (_hand.containsRankSuit(10,i) && (_hand.containsRankSuit(11,i) || _hand.containsRankSuit(12,i) || _hand.containsRankSuit(13,i))) {
        holdCards.reset();
        holdCards.addCard(new Card(10,i));

        if (_hand.containsRankSuit(11,i))
          holdCards.addCard(new Card(11,i));
        else if (_hand.containsRankSuit(12,i))
          holdCards.addCard(new Card(12,i));
        else if (_hand.containsRankSuit(13,i))
          holdCards.addCard(new Card(13,i));
         
        strategyIndex = 13;                      
        break;
      }
    }
    
    
    // If there are two + high cards, choose the two lowest card that are high. 
    if (highCards.size() >= 2) {
      holdCards.reset();
      
        // Aces sort last, so J Q K A yields J and Q. For "5s 8h Jc Ks Ad" the hold is Jc and Ks.
        holdCards.addCard(highCards.getSortedCard(0));
        
        holdCards.addCard(highCards.getSortedCard(1));
        
      strategyIndex = 12;
    }


    // Suited draws are looked for in the windows of the main suit's cards alone, so an off-suit
    // card in the same window, or of the same rank, can't hide them.
    Vector suitedStraights = findPartialStraights(bestFlush);

    // If there is 3 to a straight flush, choose that
    for (int i = 0; i < suitedStraights.size(); i++) {

      CardGroup sg = (CardGroup) suitedStraights.elementAt(i);
      
      // Each partial straight holds three or more distinct ranks within a five-rank window. A
      // suited one is therefore at least 3 to a straight flush.
      if (sg.isFlush()) {
        holdCards.reset();
        holdCards.addGroup(sg);
        strategyIndex = 11;
        break;
      }
    } 

    // If there are two high cards of same suit, choose those
    for (int i = 0; i < highCards.size(); i++) {
      
      Card c = highCards.getSortedCard(i);

      for (int i2 = 0; i2 < highCards.size(); i2++) {
        // The break leaves only the inner loop, so the last high card with a suited partner sets
        // the hold. Jh Qh Ah ends up holding Ah and Jh.
        if (i2 != i) {
          Card c2 = highCards.getSortedCard(i2);
          
          if (c2.getSuit() == c.getSuit()) {
            strategyIndex = 10;
            holdCards.reset();
            holdCards.addCard(c);
            holdCards.addCard(c2);
            break;
          }
         
        }
        
      }
      
    }

    // If there's 4 to an outside straight, choose that
    for (int i = 0; i < partialStraights.size(); i++) {

      CardGroup sg = (CardGroup) partialStraights.elementAt(i);

      // Requires four consecutive ranks starting from 2 to 10. A234 starts at 1 and JQKA at 11,
      // and only one rank completes either. For example, 4 5 6 7 starts at 4.
      if (sg.isStraight() && sg.size() == 4 && sg.getStraightFrom() >= 2 && sg.getStraightFrom() <= 10) {
        holdCards.reset();
        holdCards.addGroup(sg);
        strategyIndex = 9;
        break;
      }
    } 

    
    // If there is a pair, choose that
    if (pairs.size() > 0) {

      // Any pair counts here. A high pair is picked up again further down as strategy 5.
      CardGroup pair = (CardGroup)pairs.firstElement();

      holdCards.reset();
      holdCards.addGroup(pair);
      strategyIndex = 8;
    }


    // Retain four cards to flush?
    if (bestFlush.size() >= 4) {
      holdCards.reset();
      holdCards.addGroup(bestFlush);
      strategyIndex = 7;
    }


    // If there is a three to a royal flush, choose that
    for (int i = 0; i < suitedStraights.size(); i++) {

      CardGroup sg = (CardGroup) suitedStraights.elementAt(i);

      // Every card must fall within 10 J Q K A of one suit. The break leaves only the suit loop,
      // so the last qualifying group wins.
      if (sg.size() == 3 && sg.isFlush()) {

        // Three to a royal flush?
        for (int i2 = 0; i2 < 4; i2++) {

          CardGroup royal = new CardGroup();
          royal.addCard(new Card(10,i2));
          royal.addCard(new Card(11,i2));
          royal.addCard(new Card(12,i2));
          royal.addCard(new Card(13,i2));
          royal.addCard(new Card(1,i2));

          if (royal.containsAll(sg)) {

            holdCards.reset();
            holdCards.addGroup(sg);
            strategyIndex = 6;
            break;
          }

      }
      }

    } 

    
    // If there is a pair, >= J, choose that
    for (int i = 0; i < pairs.size(); i++) {

      CardGroup pair = (CardGroup)pairs.elementAt(i);

      // The first pair of Jacks or better wins.
      if (pair.getFirstSorted().getRank() >= 11 || pair.getFirstSorted().getRank() == 1) {
        holdCards.reset();
        holdCards.addGroup(pair);
        strategyIndex = 5;
        break;
      }

    }

    
    // If there are two pairs, choose them
    if (pairs.size() >= 2) {

      holdCards.reset();

      holdCards.addGroup((CardGroup)pairs.elementAt(0));
      holdCards.addGroup((CardGroup)pairs.elementAt(1));
      strategyIndex = 4;
    }

    
    // If there is 4 to a straight flush, choose that
    for (int i = 0; i < suitedStraights.size(); i++) {

      CardGroup sg = (CardGroup) suitedStraights.elementAt(i);

      // A made five-card straight flush also passes this test, and strategy 0 later overrides it.
      if (sg.size() >= 4 && sg.isFlush()) {
          holdCards.reset();
          holdCards.addGroup(sg);
          strategyIndex = 3;
          break;
      }

    }


    // If there is a three of a kind, straight, flush or full house, choose that
    if (handRank == 2 || handRank == 3 || handRank == 5 || handRank == 4) {
      holdCards.reset();
      holdCards.addGroup(handRank == 2 ? threeOfAKind : _hand);
      strategyIndex = 2;
    }


    // If there are 4 to a royal flush, choose that
    for (int i = 0; i < suitedStraights.size(); i++) {

      CardGroup sg = (CardGroup) suitedStraights.elementAt(i);

      // This also catches a complete royal flush, which strategy 0 then takes over.
      if (sg.size() >= 4 && sg.isFlush()) {

        // Four to a royal flush?
        for (int i2 = 0; i2 < 4; i2++) {

          CardGroup royal = new CardGroup();
          royal.addCard(new Card(10,i2));
          royal.addCard(new Card(11,i2));
          royal.addCard(new Card(12,i2));
          royal.addCard(new Card(13,i2));
          royal.addCard(new Card(1,i2));

          if (royal.containsAll(sg)) {

            holdCards.reset();
            holdCards.addGroup(sg);
            strategyIndex = 1;
            break;
          }

        }

      }

    } 

    
    // If there is a 4 of a kind, straight flush or royal flush, choose that
    if (handRank == 6 || handRank == 7 || handRank == 8) {
      holdCards.reset();
      // Four of a kind holds the four matched cards. A straight flush or royal flush holds the
      // whole hand.
      holdCards.addGroup(handRank == 6 ? threeOfAKind : _hand);
      strategyIndex = 0;
    }


    
  }
  
  
  // ------------------------------------------------------------------


  
  // Filters a hand by taking the most common suit and building a group with these cards.
	public CardGroup filterDominantSuit(CardGroup _cg) {

    int nClubs = 0, nSpades = 0, nDiamonds = 0, nHearts = 0;
    // Ties go to clubs, then spades, then diamonds. Hearts wins only when it strictly leads, so 2
    // clubs, 2 hearts and 1 spade gives clubs.
    int dominantSuit = 2;
		CardGroup flushComponent = new CardGroup();
		
    for (int i = 0; i < _cg.size(); i++) {
      Card c = _cg.getSortedCard(i);
      switch (c.getSuit()) {
        case 2 : nHearts++; break;
        case 0 : nClubs++; break;
        case 3 : nSpades++; break;
        case 1 : nDiamonds++; break;
      }
    }
      
    if (nClubs >= nSpades && nClubs >= nDiamonds && nClubs >= nHearts)
      dominantSuit = 0;
    else if (nSpades >= nClubs && nSpades >= nDiamonds && nSpades >= nHearts)
      dominantSuit = 3;  
    else if (nDiamonds >= nClubs && nDiamonds >= nSpades && nDiamonds >= nHearts)
      dominantSuit = 1;  
    
    for (int i = 0; i < _cg.size(); i++) {
      
      Card c = _cg.getSortedCard(i);
      
      // The result shares the Card objects of _cg rather than holding copies.
      if (c.getSuit() == dominantSuit) 
        flushComponent.addCard(c);
      
    }
		
		return flushComponent;
		
	}

	// Finds the first group of three or more cards of the same rank in '_cg',
	// or returns an empty group if there is none.
	public CardGroup findOfAKind(CardGroup _cg) {

    CardGroup ofAKind;
	  CardGroup resultGroup = new CardGroup();

	  // Scans in sorted order. In a five-card hand only one rank can reach three.
	  for (int i = 0; i < _cg.size(); i++) {

      Card c1 = _cg.getSortedCard(i);

      // Create a group to for the search result.
      ofAKind = new CardGroup();
      ofAKind.addCard(c1);

      for (int i2 = 0; i2 < _cg.size(); i2++) {
        if (i2 != i) {
          Card c2 = _cg.getSortedCard(i2);
          if (c2.getRank() == c1.getRank())
            ofAKind.addCard(c2);
        }
      }

      if (ofAKind.size() >= 3)
        return ofAKind;

    }

    return resultGroup;
	  
	}
	
	
	// Finds the groups of exactly two cards of the same rank
  public Vector findPairs(CardGroup _cg) {

    CardGroup found;
    Vector pairs = new Vector();

    CardGroup localCG = new CardGroup();
    // Works on a copy, so removing found pairs leaves the caller's group untouched.
    localCG = _cg.copy();
    
    for (int i = 0; i < localCG.size(); i++) {

      Card c1 = localCG.getSortedCard(i);

      // Create a group to store the cards to be tested.
      found = new CardGroup();
      found.addCard(c1);

      for (int i2 = 0; i2 < localCG.size(); i2++) {
        if (i2 != i) {
          
          Card c2 = localCG.getSortedCard(i2);
          
          if (c1.getRank() == c2.getRank())
            found.addCard(c2);
        }
      }

      // Exactly two: three or four of a rank are not reported. This lets a full house still yield
      // its pair.
      if (found.size() == 2) {
        
        // Record this find.
        pairs.addElement(found);
        
        // Pull out the remaining found cards so they're not inspected further
        // during the same search.
        for (int i2 = 0; i2 < found.size(); i2++)
          localCG.removeCard(found.getSortedCard(i2));
        
      }
      
    }

    return pairs;

  }
	
	
  public Vector findPartialStraights(CardGroup _cg) {

    CardGroup found;
    Vector partialStraights = new Vector();

    CardGroup testCG; 
    // Windows start at ranks 1 to 10 and each covers five ranks. A start of 1 gives A 2 3 4 5, and
    // a start of 10 gives 10 J Q K A.
    int from = 1, to = 11;
    
    // Start at 1 as A can also be low for a straight
    for (int i = from; i < to; i++) {

      // Create the candidate straight sequence to be loop through below.
      testCG = new CardGroup();

      for (int i2 = 0; i2 < 5; i2++) {
        
        // Rank 14 becomes a high Ace. The suit is arbitrary, because only ranks are compared.
        if (i + i2 == 14)
          testCG.addCard(new Card(1, 2));
        else
          testCG.addCard(new Card(i + i2, 2));
          
      }

      // Create a group to store the cards found in the straight via iterated search
      found = new CardGroup();

      // From the candidate straigh sequence, add to partial straight those cards found in given input
      for (int i2 = 0; i2 < _cg.size(); i2++) {
        Card c2 = _cg.getSortedCard(i2);
        // A repeated rank contributes only its first card in sorted order.
        if (testCG.hasRank(c2.getRank()) && !found.hasRank(c2.getRank()))
          found.addCard(c2);
      }
      
      // Windows overlap, so the same cards can appear in several groups. Groups are stored in
      // ascending window order, so first-match loops favour the lowest window.
      if (found.size() >= 3) 
        partialStraights.addElement(found);
        
    }

    return partialStraights;

  }

  // ------------------------------------------------------------------

  public String getStrategy() {
    return strategyNames[strategyIndex];
  }
  
  public String getDescription() {
    return strategyDescriptions[strategyIndex];
  }

  public String getExample() {
    return exampleHands[strategyIndex];
  }

  public int[] getHoldIndexes(CardGroup _hand) {

    // Indexes follow holdCards' sorted order and refer to positions in _hand's insertion order.
    // chooseHolds must have run first.
    int[] indexes = new int[holdCards.size()];
    
    for (int i = 0; i < indexes.length; i++)
      indexes[i] = _hand.indexOf(holdCards.getSortedCard(i));
      
    return indexes;

  }

  public boolean hasHolds() {
    // Meaningful only after chooseHolds has set holdCards.
    return holdCards.size() > 0;
  }
  
}
