package solleNo;

import java.util.ArrayList;

// this object represents the holding space for 4 pipeline instructions
// new instructions are inserted at the front, shifting older ones back
// gets are from the "end" of the parts of the pipeline
// inserting causes items to pop out "naturally" at the end of pipeline
// runtime instruction objects

public class InstructionFIFO extends ArrayList
{

	/**
	 * Index 0 is the newest instruction (IF-ID) and index 3 the oldest (DM-WB); the list never
	 * holds more than MAXFIFOSIZE entries once an insert returns.
	 */
	private ArrayList<RunTimeInstruction> fifo;
	private static final int MAXFIFOSIZE = 4;
	
	InstructionFIFO()
	{
		fifo = new ArrayList<RunTimeInstruction>();
	}
	
	/*
	 * insert an instruction at the "start" of the pipeline
	 * return an instruction at the "end" of the pipeline
	 * that needs to pop out
	 */
	public RunTimeInstruction insertInstruction(RunTimeInstruction i)
	{
		RunTimeInstruction popInstruction = null;
		// Inserting at index 0 shifts every older entry one stage later, so a fifth entry lands at
		// index 4 and is removed below.
		fifo.add(0,i);
		if (fifo.size() > MAXFIFOSIZE){
			// pop the "oldest" item off the bottom 
			// of the FIFO which is at index 4 in array list
			popInstruction = fifo.remove(MAXFIFOSIZE);
		}
		// Null while the FIFO holds four or fewer entries, so callers must not treat null as a
		// retired instruction.
		return popInstruction;
	}
	
	/**
	 * Empties only the internal list; the inherited ArrayList contents are never used by this
	 * class.
	 */
	public void clear()
	{
		fifo.clear();
	}
	
	// return the current number of items in the FIFO.
	public int size()
	{
		return fifo.size();
	}
	
	// replace the instruction at the IF - ID boundary
	// with the supplied instruction
	public void setInstructionAtIFID(RunTimeInstruction i)
	{
		// Each setter replaces a stage only if that stage is occupied, so setting an empty stage
		// is silently ignored and never grows the list.
		if (!fifo.isEmpty()){
			fifo.set(0, i);
		}
	}
	
	// replace the instruction at the ID - EX boundary
	// with the supplied instruction
	public void setInstructionAtIDEX(RunTimeInstruction i)
	{
		if (fifo.size() >= 2){
			fifo.set(1, i);
		}
	}
	
	// replace the instruction at the EX - DM boundary
	// with the supplied instruction
	public void setInstructionAtEXDM(RunTimeInstruction i)
	{
		if (fifo.size() >= 3){
			fifo.set(2,i);
		}
	}
	
	// replace the instruction at the DM - WB boundary
	// with the supplied instruction
	public void setInstructionAtDMWB(RunTimeInstruction i)
	{
		// Uses == rather than >= because the size never exceeds MAXFIFOSIZE after an insert.
		if (fifo.size() == MAXFIFOSIZE){
			fifo.set(3,i);
		}
	}
	
	// at the "beginning" of the pipeline, return the current instruction
	// or null if the FIFO is "empty"
	public RunTimeInstruction getInstructionAtIFID()
	{
		return fifo.isEmpty() ? null : fifo.get(0);
	}
	
	// at the EX stage in the pipeline, return the current instruction
	// or null if index is past the end of the FIFO
	public RunTimeInstruction getInstructionAtIDEX()
	{
		return (fifo.size() > 1 ? fifo.get(1) : null);
	}
	
	// at the DM stage in the pipeline, return the current instruction
	// or null if index is past the end of the FIFO
	public RunTimeInstruction getInstructionAtEXDM()
	{
		return (fifo.size() > 2 ? fifo.get(2) : null);
	}
	
	// at the WB stage in the pipeline, return the current instruction
	// or null if index is past the end of the FIFO
	public RunTimeInstruction getInstructionAtDMWB()
	{
		return ((fifo.size() > 3) ? fifo.get(3) : null);
	}
	
	// check for all combos of EX or DM stage > branch that might give a potential 
	// hazard. return a register number if a potential hazard exists
	// otherwise return unique "no hazard" value of 31
	// the operand argument indicates which operand
	// is involved A = 1, B = 2, C (and RT) = 3
	public int RAWRFDataHazardAt(int operand)
	{
		// 31 is both the default and the "no hazard" result, so a real dependency on register 31
		// can never be reported.
		int inEXDMReg = 31;
		int inBranchARegister = 31;
		int inBranchBRegister = 31;
		int inBranchCRegister = 31;
		
		int exdmHazard = 31;
		
		// Needs an instruction at index 2 (EX-DM) and index 1 (ID-EX); with fewer, no hazard is
		// reported.
		if (fifo.size() >= 3){
			// A producer that does not write RC is given 31, which only matches a consumer operand
			// also set to 31.
			inEXDMReg = (isRdOutput(fifo.get(2)))   ? fifo.get(2).getRC() : 31;
			// Operands A and B are always compared, whatever the consumer's opcode; only operand C
			// is gated by isRtInput.
			inBranchARegister =     fifo.get(1).getRA();
			inBranchBRegister =     fifo.get(1).getRB();
			inBranchCRegister = (isRtInput(fifo.get(1))) ? fifo.get(1).getRC() : 31;
			
			
			// && binds tighter than ||, so each operand selector pairs only with its own
			// comparison; an operand outside 1..3 always yields 31.
			if ( (operand == 1) && (inEXDMReg == inBranchARegister) ||
				 (operand == 2) && (inEXDMReg == inBranchBRegister) ||
				 (operand == 3) && (inEXDMReg == inBranchCRegister)	){
				exdmHazard = inEXDMReg;
			}
		}
		
		return exdmHazard;
	}
	
	// check for all combos of EX or DM stage > branch that might give a potential 
	// hazard. return a register number if a potential hazard exists
	// otherwise return unique "no hazard" value of 31
	public int RAWDMDataHazardAt(int operand)
	{
		int inDMWBReg = 31;
		int inBranchARegister = 31;
		int inBranchBRegister = 31;
		int inBranchCRegister = 31;
		
		int dmwbHazard = 31;
		
		// DM-WB only exists when all four stages are full.
		if (fifo.size() == MAXFIFOSIZE){
			inDMWBReg       = (isRdOutput(fifo.get(3))) ? fifo.get(3).getRC() : 31;
			inBranchARegister =     fifo.get(1).getRA();
			inBranchBRegister =     fifo.get(1).getRB();
			inBranchCRegister = (isRtInput(fifo.get(1))) ? fifo.get(1).getRC() : 31;
			
			if ( (operand == 1) && (inDMWBReg == inBranchARegister) ||
				 (operand == 2) && (inDMWBReg == inBranchBRegister) ||
				 (operand == 3) && (inDMWBReg == inBranchCRegister)	){
				dmwbHazard = inDMWBReg;
			}
		}
		
		return dmwbHazard;
	}
	
	// check for all combos of EX or DM stage > branch that might give a potential 
	// hazard. return a register number if a potential hazard exists
	// otherwise return unique "no hazard" value of 31
	public int WBRegBranchHazardAt()
	{
		int inDMWBReg = 31;
		int inIDEXReg = 31;
		
 		int dmwbHazard = 31;
		
		// set a register value for cases where a HC instruction is not involved
		if (fifo.size() == MAXFIFOSIZE){
			inDMWBReg       = (isRdOutput(fifo.get(3))) ? fifo.get(3).getRC() : 31;
			// The branch in question sits at index 0 (IF-ID), and its RC is compared against the
			// producer's destination.
			inIDEXReg = (isRegBranch(fifo.get(0))) ? fifo.get(0).getRC() : 31;
		
			// If neither side qualifies both hold 31 and the match returns 31, which reads the
			// same as "no hazard".
			if (inDMWBReg == inIDEXReg){
				dmwbHazard = inDMWBReg;
			}
		}
		
		return dmwbHazard;
	}
	
	// check for all combos of EX or DM stage > branch that might give a potential 
	// hazard. return a register number if a potential hazard exists
	// otherwise return unique "no hazard" value of 31
	public int DMRegBranchHazardAt()
	{
		int inEXDMReg = 31;
		int inIDEXReg = 31;
		
		int dmHazard = 31;
		
		// set a register value for cases where a HC instruction is not involved
		if (fifo.size() >= 3){
			// Same check as WBRegBranchHazardAt, but against the producer one stage earlier at
			// index 2.
			inEXDMReg       = (isRdOutput(fifo.get(2))) ? fifo.get(2).getRC() : 31;
			inIDEXReg = (isRegBranch(fifo.get(0))) ? fifo.get(0).getRC() : 31;
		
			if (inEXDMReg == inIDEXReg){
				dmHazard = inEXDMReg;
			}
		}
		
		return dmHazard;
	}
	
	// check for all combos of EX or DM stage > branch that might give a potential 
	// hazard. return a register number if a potential hazard exists
	// otherwise return unique "no hazard" value of 31
	public int EXRegBranchHazardAt()
	{
		// set a register value for cases where a HC instruction is not involved
		int inEXDMReg = 31;
		int inIDEXReg = 31;
		
		int exHazard = 31;
		
		if (fifo.size() >= 2){
			// Here the producer is the instruction at index 1 (ID-EX), directly behind the branch.
			inEXDMReg       = (isRdOutput(fifo.get(1))) ? fifo.get(1).getRC() : 31;
			inIDEXReg = (isRegBranch(fifo.get(0))) ? fifo.get(0).getRC() : 31;
			
			if (inEXDMReg == inIDEXReg){
				exHazard = inEXDMReg;
			}
		}
		
		return exHazard;
	}
	
	// check for current stall situation that will halt FI and IF
	public boolean needToStall()
	{
		// With zero or one entry there is no older instruction to load from, so only the opcode-0
		// test can force a stall.
		if (fifo.size() < 2){
			// only the op 0 check applies
			return !fifo.isEmpty() && fifo.get(0).getOp() == 0;
		}
		else{
			// else do normal stall checks
			return (isLoad(fifo.get(1)) && 
					(
				       (fifo.get(1).getRC() == fifo.get(0).getRA())
					|| (fifo.get(1).getRC() == fifo.get(0).getRB()) 
					||  (isRtInput(fifo.get(0)) && (fifo.get(1).getRC() == fifo.get(0).getRC()) )
					|| (isRegBranch(fifo.get(0)) &&  (fifo.get(1).getRC() == fifo.get(0).getRC()))
							)
					)
					|| ( !fifo.isEmpty() ? fifo.get(0).getOp() == 0 : false );
					
		}
	}
	
	// determine if an instruction is a load
	private boolean isLoad(RunTimeInstruction rti)
	{
		int opCode = rti.getOp();
		return (opCode == 1986 || // LD
			   opCode == 2018  ||  // LWD
			   opCode == 1506  ||  // LWS
			   opCode == 1476  ||  // LWSPI
			   opCode == 962   ||  // LH
			   opCode == 450   ||  // LHU
			   opCode == 1602	 // LB
			   );
	}
	
	// determine if an instruction is one of the 3 that allows a reg branch
	private boolean isRegBranch(RunTimeInstruction rti)
	{
		int opCode = rti.getOp();
		// These three opcodes are also excluded in isRdOutput, so a register branch is never
		// treated as a producer.
		return (opCode == 1712 || opCode == 180 || opCode == 181);
	}
	
	// determine if an instruction has a 3rd RT input
	private boolean isRtInput(RunTimeInstruction rti)
	{
		int opCode = rti.getOp();
		// Mostly the store opcodes, which read RC instead of writing it; each except 485 is also
		// excluded in isRdOutput, so keep both lists in step.
		return (opCode == 485  ||
				   opCode == 1984 ||
				   opCode == 2016 ||
				   opCode == 1472 ||
				   opCode == 1504 ||
				   opCode == 960  ||
				   opCode == 448  ||
				   opCode == 1600 ||
				   opCode == 2 || opCode==3
					);
	}

	// determine if an instruction writes a result to its RC register
	private boolean isRdOutput(RunTimeInstruction rti)
	{
		int opCode = rti.getOp();
		// A default-true test: any opcode not listed, including 0, is assumed to write RC.
		return (opCode != 180 && opCode != 181 && opCode != 1984 && 
				opCode != 2016 && opCode != 1472 && opCode != 1504 && 
				opCode != 960  && opCode != 448  && opCode != 1600 && 
				opCode != 1712 && opCode != 2 && opCode != 3 );
	}
}
