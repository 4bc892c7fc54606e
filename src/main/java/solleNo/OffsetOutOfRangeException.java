/*
 * Exception carrying an offset outside the allowed range and its instruction text.
 */
package solleNo;

public class OffsetOutOfRangeException extends Exception
{
	private long orOffset;
	private String instString;
	
	public OffsetOutOfRangeException(long orOffset, String instString)
	{
		this.orOffset = orOffset;
		this.instString = instString;
	}
	
	public String toString()
	{
		// The offset prints in decimal, then the instruction on a new line.
		return "LEGISS: offset " + orOffset + " out of range in\n\t" + instString;
	}

}
