/*
 * Exception carrying an unusable constant's text and the instruction text it appeared in.
 */
package solleNo;

public class InvalidConstantException extends Exception
{
	private String badConstant;
	private String instString;
	
	public InvalidConstantException(String badConstant, String instString)
	{
		this.badConstant = badConstant;
		this.instString = instString;
	}
	
	public String toString()
	{
		// The message puts the instruction on a new tab-indented line.
		return "LEGISS: invalid constant " + badConstant + " in\n\t" + instString;
	}

}
