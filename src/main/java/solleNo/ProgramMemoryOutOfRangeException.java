/*
 * Exception carrying a program memory address that cannot be reached.
 */
package solleNo;

public class ProgramMemoryOutOfRangeException extends Exception
{
	private int orAddr;
	
	public ProgramMemoryOutOfRangeException(int orAddr)
	{
		this.orAddr = orAddr;
	}
	
	public String toString()
	{
		// The address prints in decimal, with no instruction text.
		return "LEGISS: program memory address " + orAddr + " not reachable"; 
	}

}
