package net.ixtalio.casinopack.blackjack;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A movement from (x1, y1) to (x2, y2) in a number of frames, or a timer of a number of frames.
 * It waits at its start point until its delay in milliseconds has run out on the clock, then
 * moves one step on each update.
 */
public class Animation
{
	public int type, index, subIndex, x, y;
	private int x1, y1, x2, y2, frames, step = 0;
	private long startTime; // Clock time of the first step
	
	public Animation(int type, int index, int x1, int y1, int x2, int y2, int frames, int delayMs)
	{
		this(type, index, 0, x1, y1, x2, y2, frames, delayMs);
	}
	
	public Animation(int type, int index, int subIndex, int x1, int y1, int x2, int y2, int frames, int delayMs)
	{
		this.type = type;
		this.index = index;
		this.subIndex = subIndex;
		this.x1 = x = x1;
		this.y1 = y = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.frames = frames;
		startTime = System.currentTimeMillis() + delayMs;
	}
	
	/**
	 * A timer that runs out after the given frames.
	 */
	public Animation(int type, int frames, int delayMs)
	{
		this(type, 0, 0, 0, 0, 0, 0, frames, delayMs);
	}
	
	public Animation(byte[] data) throws IOException
	{
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		type = in.readInt();
		index = in.readInt();
		subIndex = in.readInt();
		x1 = in.readInt();
		y1 = in.readInt();
		x2 = in.readInt();
		y2 = in.readInt();
		frames = in.readInt();
		step = in.readInt();
		startTime = System.currentTimeMillis() + in.readInt();
		x = in.readInt();
		y = in.readInt();
	}
	
	/**
	 * Takes one step once the delay is over; false when the last step has been taken.
	 */
	public boolean update()
	{
		if(System.currentTimeMillis() < startTime) return true;
		
		step++;
		x = x1 + (x2 - x1) * step / frames;
		y = y1 + (y2 - y1) * step / frames;
		return step < frames;
	}
	
	/**
	 * The animation with its remaining delay and its step.
	 */
	public byte[] toByteArray()
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		
		try
		{
			out.writeInt(type);
			out.writeInt(index);
			out.writeInt(subIndex);
			out.writeInt(x1);
			out.writeInt(y1);
			out.writeInt(x2);
			out.writeInt(y2);
			out.writeInt(frames);
			out.writeInt(step);
			out.writeInt((int)Math.max(0, startTime - System.currentTimeMillis()));
			out.writeInt(x);
			out.writeInt(y);
		}
		catch(IOException e) {}
		
		return bytes.toByteArray();
	}
	
	public String toString()
	{
		return "Animation type " + type + " index " + index + " step " + step + "/" + frames;
	}
}
