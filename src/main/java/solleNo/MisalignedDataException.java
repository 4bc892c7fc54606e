/*
 * Exception carrying a misaligned memory address and the instruction that accessed it.
 */
package solleNo;

public class MisalignedDataException extends Exception
{
	private long memAddr;
	private String instString;
	
	public MisalignedDataException(long memAddr, String instString)
	{
		this.memAddr = memAddr;
		this.instString = instString;
	}
	
	public String toString()
	{
		// The address prints as five-digit zero-padded hex, so 26 becomes 0001a.
		return String.format( "LEGISS: data misalignment at memory address %05x in %s", memAddr, instString);
	}

}
