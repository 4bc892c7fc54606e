/*
 * Exception carrying a shift amount outside the allowed range and its instruction text.
 */
package solleNo;

public class ShamtOutOfRangeException extends Exception
{
	private int orShamt;
	private String instString;
	
	public ShamtOutOfRangeException(int orShamt, String instString)
	{
		this.orShamt = orShamt;
		this.instString = instString;
	}
	
	public String toString()
	{
		// The message puts the instruction on a new tab-indented line.
		return "LEGISS: shamt " + orShamt + " out of range in\n\t" + instString;
	}

}
