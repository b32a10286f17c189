/*
 * Keeps money as whole units plus cents; each arithmetic method turns it into one cent count with
 * total(), works on that, and writes it back through setTotal, which clamps below zero and splits
 * the count again. toByteArray and the byte[] constructor store the same three ints in the same
 * order.
 */
package net.ixtalio.casinopack.blackjack.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An amount of money in whole units and cents; never negative.
 * resultType carries the result code of GameEngine.getWinnings.
 */
public class Chips
{
	public int whole = 0;
	public int cents = 0;
	public int resultType = 0;
	
	public Chips(int whole)
	{
		this.whole = whole;
	}
	
	public Chips(Chips other)
	{
		setTo(other);
	}
	
	/**
	 * Reads whole, cents and resultType in the order toByteArray writes them; an array shorter
	 * than twelve bytes ends in an EOFException.
	 */
	public Chips(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		whole = in.readInt();
		cents = in.readInt();
		resultType = in.readInt();
	}
	
	/**
	 * The absolute difference between two amounts.
	 */
	public static Chips difference(Chips a, Chips b)
	{
		Chips result = new Chips(0);
		// Works in cents, so 12.50 against 10.75 gives 1250 - 1075 = 175, that is 1.75, whichever
		// argument is larger.
		result.setTotal(Math.abs(a.total() - b.total()));
		return result;
	}
	
	private int total()
	{
		return whole * 100 + cents;
	}
	
	private void setTotal(int total)
	{
		// Clamping here means subtracting more than is held leaves 0 instead of a negative amount.
		if(total < 0) total = 0;
		whole = total / 100;
		cents = total % 100;
	}
	
	public void add(Chips other)
	{
		setTotal(total() + other.total());
	}
	
	public void subtract(Chips other)
	{
		setTotal(total() - other.total());
	}
	
	public void addAmount(int whole, int cents)
	{
		setTotal(total() + whole * 100 + cents);
	}
	
	public void subtractAmount(int whole, int cents)
	{
		setTotal(total() - whole * 100 - cents);
	}
	
	public boolean hasAmount(int whole, int cents)
	{
		return total() >= whole * 100 + cents;
	}
	
	public boolean isAtLeast(Chips other)
	{
		return total() >= other.total();
	}
	
	public boolean isGreaterThan(Chips other)
	{
		return total() > other.total();
	}
	
	public boolean isEqual(Chips other)
	{
		return total() == other.total();
	}
	
	public boolean isZero()
	{
		return total() == 0;
	}
	
	public boolean isPositive()
	{
		return total() > 0;
	}
	
	public void set(int whole, int cents)
	{
		setTotal(whole * 100 + cents);
	}
	
	/**
	 * Sets a whole amount with no cents.
	 */
	public void setWhole(int whole)
	{
		set(whole, 0);
	}
	
	public void setTo(Chips other)
	{
		// Copies the fields as they are, resultType included, without going through the clamp.
		whole = other.whole;
		cents = other.cents;
		resultType = other.resultType;
	}
	
	/**
	 * Halves the amount, dropping a half cent.
	 */
	public void halve()
	{
		// Integer division drops the odd cent: 1.25 is 125 cents, which halves to 62, giving 0.62.
		setTotal(total() / 2);
	}
	
	public byte[] toByteArray()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		
		try
		{
			out.writeInt(whole);
			out.writeInt(cents);
			out.writeInt(resultType);
		}
		catch(IOException e) {}
		
		return bytes.toByteArray();
	}
	
	/**
	 * The amount with thousands separators, and cents only when there are some: "1,250", "12.50".
	 */
	public String toString()
	{
		String digits = Integer.toString(whole);
		StringBuffer text = new StringBuffer();
		
		for(int i = 0; i < digits.length(); i++)
		{
			// A comma goes before each digit with a multiple of three digits after it: in "1250",
			// i = 1 leaves 3, giving "1,250".
			if(i > 0 && (digits.length() - i) % 3 == 0) text.append(',');
			text.append(digits.charAt(i));
		}
		
		if(cents > 0)
		{
			// Pads one-digit cents so that 5 cents shows as ".05".
			text.append(cents < 10 ? ".0" : ".").append(cents);
		}
		
		return text.toString();
	}
}
