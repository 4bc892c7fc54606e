/*
 * Exception carrying an unrecognised register name and the instruction text that named it.
 */
package solleNo;

public class InvalidRegisterException extends Exception
{
	private String neRegisterName;
	private String instString;
	
	public InvalidRegisterException(String neRegisterName, String instString)
	{
		this.neRegisterName = neRegisterName;
		this.instString = instString;
	}
	
	public String toString()
	{
		// The message puts the instruction on a new tab-indented line.
		return "LEGISS: invalid register " + neRegisterName + " in\n\t" + instString;
	}

}
