package solleNo;

import java.util.ArrayList;

public class ShiftRegister extends ArrayList
{

	/**
	 * Index 0 holds the newest value; the inherited ArrayList storage is never used.
	 */
	private ArrayList<Long> shiftReg;
	private int MAXSRSIZE;
	
	ShiftRegister(int size) {
		shiftReg = new ArrayList<Long>();
		// A size of 0 or less makes every insert pop out at once the value just added.
		MAXSRSIZE = size;
	}

	/*
	 * insert a value at the "start" of the shift register
	 * return the value at the "end" of the shift register
	 * that needs to pop out
	 */
	public Long insertData(Long d)
	{
		// Null means nothing fell off the end yet, as the register is still filling.
		Long popInstruction = null;
		shiftReg.add(0, d);
		if (shiftReg.size() > MAXSRSIZE){
			// pop the "oldest" item off the bottom 
			// of the SR which is at index MAXSRSIZE in array list
			popInstruction = shiftReg.remove(MAXSRSIZE);
		}
		return popInstruction;
	}

	public void clear()
	{
		shiftReg.clear();
	}

	public Long getDataAt(int index)
	{
		// An index past the current fill returns null; a negative index throws.
		return (shiftReg.size() > index ? shiftReg.get(index) : null);
	}

}
