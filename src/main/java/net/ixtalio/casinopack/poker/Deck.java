package net.ixtalio.casinopack.poker;

import java.util.Random;

public class Deck {

    private Random random = null;
    private Card[] cards = new Card[52];
    private int nextCardIndex = 0;

    /**
     * Cards are stored suit by suit, with ranks 1 to 13 in each suit.
     */
    public Deck() {
        nextCardIndex = 0;

        // Fill the deck
        int cardIndex = 0;
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 0; rank < 13; rank++) {
                cards[cardIndex++] = new Card(rank + 1, suit);
            }
        }
    }

    /**
     * Shuffles cards
     */
    public void shuffle() {
        Card[] tempCards = new Card[52];
        for (int i = 0; i < 52; i++) {
            // Slots already taken are null, so the random draw repeats until it hits a card not
            // yet moved. Each card is copied exactly once.
            int j = randomIndex(52);
            while (cards[j] == null) {
                // Element j has already been shuffled so get another index
                j = randomIndex(52);
            }
            tempCards[i] = new Card(cards[j].getRank(), cards[j].getSuit());
            cards[j] = null;
        }
        nextCardIndex = 0;
        cards = tempCards;
        PokerApp.debugLog("Shuffling deck ...");
    }

    /**
     * Returns the top card from the deck
     * @return Card
     */
    public Card dealCard() {
        // After all 52 cards are dealt, the deck reshuffles and starts again from the top.
        if (nextCardIndex == 52) {
            // Deck is out of cards, so shuffle
            shuffle();
        }
        return cards[nextCardIndex++];
    }

    /**
     * Returns a random index for a deck of size deckSize
     * @param deckSize
     * @return int
     */
    public int randomIndex(int deckSize) {
        if (deckSize == 0) {
            System.out.println("Sanity check " + deckSize);
            return 0;
        }
        if (random == null) random = new Random();
        // The remainder lies between -(deckSize-1) and deckSize-1, so abs gives 0 to deckSize-1.
        return Math.abs(random.nextInt() % deckSize);
    }
}
