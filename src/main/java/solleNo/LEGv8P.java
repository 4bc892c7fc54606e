package solleNo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 *
 * LEGv8P processor simulator class.
 *
 * Call loadProg and loadData to fill program and data memory.
 * Call step to execute one instruction (single-cycle) or one pipeline cycle,
 * storing results back to the register file, data memory and flags.
 * Call run to step until a STOP instruction or a breakpoint is reached.
 *
 */
public class LEGv8P {
	// Program and Data Memory
	private final static int PROGMEMSIZE = 1024; // instructions
	/**
	 * Data memory is held as DATAMEMSIZE/8 = 32768 longs. Every byte address is split into addr>>3
	 * for the double word and addr%8 for the lane.
	 */
	private final static int DATAMEMSIZE = 262144; // bytes
	private final static int HEAPBASELINE = 0;

	// Program Counter
	private IntegerProperty pc = new SimpleIntegerProperty(0);

	// Flags
	private static boolean flagN = false;
	private static boolean flagZ = false;
	private static boolean flagV = false;
	private static boolean flagC = false;

	// Line count, valid entries in progMem
	private static int linecount = 0;
	
	// Set when the instruction at ID has to stall
	private static boolean needToStall = false;
	
	// Set when the instruction at ID has to be flushed after a taken branch
	private static boolean needToFlush = false;
	
	// Flag to turn on after deleting a &nop to release the effect of stalling
	private static boolean needToRemoveNop = false;
	
	// Stores the line number for Nop to be removed if needToRemoveNop is set to true
	private static int lineNumberForNopToRemove = 0;

	// LEGv8P Program and Data Memory and File storage arrays
	private static RunTimeInstruction progMem[] = new RunTimeInstruction[PROGMEMSIZE];
	private static InstructionFIFO instFIFO = new InstructionFIFO();
	private static ShiftRegister ALUOutSR = new ShiftRegister(2);
	private static ShiftRegister inputCSR = new ShiftRegister(2);
	private static ShiftRegister DMOutSR = new ShiftRegister(2);
	private static long[] dataMem = new long[DATAMEMSIZE/8]; // double words
	private static long[] regFile = new long[64];

	// Breakpoints
	private static Set<Integer> breakpoints;
	
	// program branch targets and data labels
	private static ArrayList<BranchTarget> targetList;
	private static ArrayList<DataLabel> labelList;
	
	// ArrayLists for note-keeping: 
	// nopToAddList		- Line numbers of &nop to add to find the insertion point in progMem
	// instToReplaceList - Line numbers of instruction to replace when an instruction is need to be flushed
	//                     in progMem
	private static ArrayList<Integer> nopToAddList = new ArrayList<Integer>();
	private static ArrayList<Integer> instToReplaceList = new ArrayList<Integer>();

	// Output string
	private static String output = "";

	// Constructor
	LEGv8P () {
		resetRegFile(); 		
		resetDataMem();
		resetProgMem();
		resetFlags();
	}

	// Split a source line into upper-case fields, dropping // comments
	private static ArrayList<String> getFields(String line) {
		String[] fields;		
		String trimmedLine = line.toUpperCase();

		int index = trimmedLine.indexOf("//"); // Parse to remove comments

		// A comment starting at column 0 empties the whole line.
		if (index > 0)
			trimmedLine = trimmedLine.substring(0, index);
		else if (index == 0)
			trimmedLine = "";

		// Commas, whitespace and square brackets all separate fields, so "[X1, #8]" yields "X1"
		// and "#8". A blank or comment-only line yields a single "" field.
		fields = trimmedLine.trim().split("[\\s,\\[\\]]+"); // Parse fields

		return new ArrayList<String>(Arrays.asList(fields));
	}

	// Load program
	public String loadProg(String fileName) throws IOException, DuplicateLabelException, ProgramMemoryOutOfRangeException, IllegalOpcodeException, IncorrectArgumentCountException, InvalidRegisterException, InvalidConstantException, OffsetOutOfRangeException, ShamtOutOfRangeException {
		FileReader file = new FileReader(fileName);
		BufferedReader reader = new BufferedReader(file); // Wrap the FileReader

		String line = "";
		String listing = "";
		String lastLabel = "";

		while ((line = reader.readLine()) != null) {
			ArrayList<String> fields = getFields(line); 
			if (fields.size() > 0) { // non-empty
				if (fields.size() == 1 && isLabel(fields.get(0))) { // label-only line
					lastLabel = fields.get(0);
				}
				else if (fields.get(0).compareTo("") != 0) { // non-empty instruction line
					// Add the label from a label-only line in front of the instruction
					if (!lastLabel.isEmpty())
						fields.add(0, lastLabel);
					listing += logASMSourceLine(fields); // Log program listing
					addInstruction(fields); 
					lastLabel = "";
				}
			}
		}

		reader.close();
		
		// Targets are resolved only after the whole file is read, so a branch can refer to a label
		// defined later. Every instruction naming a target gets that target's line number.
		for (BranchTarget bt: targetList) {
			String target = bt.getTarget();
			for (int i = 0; i < linecount; i++) {
				if (target.equals(progMem[i].getTarget())) {
					progMem[i].setTargetLineNumber(bt.getInstAddr());					
				}
			}
		}

		// Insert a terminating STOP instruction at the end of the listing
		progMem[linecount] = new RunTimeInstruction(linecount);
		progMem[linecount].setFields(new ArrayList<String>(Arrays.asList("STOP")));

		// linecount includes the terminating instruction added above.
		linecount++;
		
		// If there is at least one line to execute, set the stage field to IF for the 1st instruction
		if (linecount > 0) {
			// The first instruction is marked as being fetched before any step is taken.
			progMem[0].setStage("IF");
		}
		
		return listing;
	}

	private static String logASMSourceLine(ArrayList<String> fields) {
		String asmLine = ""; // Build a source listing line, including its label
		int beginIndex = 1;

		// A leading "LABEL:" field shifts the opcode and its operands one field to the right.
		if (fields.get(0).endsWith(":") == true) {
			beginIndex = 2;
			asmLine += fields.get(0);	
		}

		String opcode = fields.get(beginIndex-1);
		
		asmLine += ("\t" + opcode);

		boolean lslPending = false;

		for (int i = beginIndex; i < fields.size(); i++) {
			String field = fields.get(i);

			// STXR gets only its third operand bracketed.
			if (i == beginIndex+2 && opcode.compareTo("STXR") == 0) { // this is a STXR instruction
				field = "[" + field + "]"; // enclose the 3rd argument of STXR instruction in square brackets
			}
			else if ((i == beginIndex+1) && (opcode.substring(0, 3).compareTo("LDU") == 0 || opcode.substring(0, 3).compareTo("STU") == 0)) {
				field = "[" + field;
			}
			else if ((i == beginIndex+2) && (opcode.substring(0, 3).compareTo("LDU") == 0 || opcode.substring(0, 3).compareTo("STU") == 0)) {
				field = field + "]";
			}

			if (!lslPending) {
				asmLine += ((i == beginIndex) ? "\t" : ", ") + field;				
			}
			else {
				asmLine += " " + field;
			}

			// Once LSL is seen, every later field is joined with a space instead of a comma, for
			// example "..., LSL 16".
			if (field.compareTo("LSL") == 0) {
				lslPending = true;
			}

		}

		asmLine += "\n";

		return asmLine;
	}

	// Load data
	public String loadData(String fileName) throws IOException, DuplicateLabelException, NumberFormatException {
		FileReader file = new FileReader(fileName);
		BufferedReader reader = new BufferedReader(file); // Wrap the FileReader

		String line = "";
		String separator = "\n";
		String label = "";
		String listing = "";
		boolean labelPending = false;
		int index = 0, lastDataLabelAddr = 0;
		Directive directive = Directive.LONG;

		while ((line = reader.readLine()) != null) {
			String trimmedLine = line.trim();
			
			if (trimmedLine.length() == 0)
				continue;
			
			// Split into quoted strings and comma/space separated tokens
		    List<String> matchList = new ArrayList<String>();
		    List<Boolean> quotedList = new ArrayList<Boolean>(); // true for a quoted string
		    // Group 1 is the inside of a double-quoted string, where backslash escapes are
		    // allowed. Group 2 is any other token not containing commas, whitespace or quotes.
		    Pattern regex = Pattern.compile("\"((?:[^\\\\\"]|\\\\.)*)\"|([^,\\s\"]+)");
		    Matcher regexMatcher = regex.matcher(trimmedLine);
		    while (regexMatcher.find()) {
		        String match = (regexMatcher.group(1) == null) ? regexMatcher.group(2) : regexMatcher.group(1);
		        matchList.add(match);
		        quotedList.add(regexMatcher.group(1) != null);
		        System.out.printf("Match = %s\n", match);
		    }			  
			
			for (int m = 0; m < matchList.size(); m++) { // for each element found from split
				String element = matchList.get(m);
				if (!quotedList.get(m) && isLabel(element)) { // a quoted string is never a label
					// The data label is the text before ':' in upper case. getDataAddr throws for
					// an unknown label, so only a new label reaches the catch block.
					label = element.substring(0, element.indexOf(':')).toUpperCase();
					try {
						getDataAddr(label);
						throw new DuplicateLabelException(label);
					} catch (NonExistentLabelException e) {
						// The label is registered at the current index. It is corrected below to
						// the address of the first value stored after it, once alignment has been
						// applied.
						DataLabel dataLabel = new DataLabel(label, index);
						labelList.add(dataLabel);
						labelPending = true;						
					}
				}
				else {
					Directive newDirective = ASMDirective(element);
					
					// Process directive
					if (newDirective != Directive.NONE)
						directive = newDirective;
					else {						
						// process data using the directive
						switch (directive) {
							case LONG:
								long dataLong = 0;
								// A "0x"/"0X" prefix is read as hexadecimal. Long.parseLong with
								// radix 16 accepts a sign but rejects patterns above
								// 0x7FFFFFFFFFFFFFFF.
								if (element.length() > 2 && element.substring(0, 2).toUpperCase().equals("0X"))
									dataLong = Long.parseLong(element.substring(2), 16);
								else dataLong = Long.parseLong(element);
								
								if (index % 8 != 0) {
									// Round index up to the next multiple of 8 so longs are
									// double-word aligned. For example, 13 becomes (1+1)<<3 = 16.
									index = ((index >> 3)+1) << 3;
								}
								
								dataMem[index >> 3] = dataLong;
								lastDataLabelAddr = index;
								index += 8;
								listing += dataLong + separator;
								
								break;
								
							case FLOAT:
								float dataFloat = 0;
								int dataInt = 0;
								if (element.length() > 2 && element.substring(0, 2).toUpperCase().equals("0X")) {
									// parseUnsignedInt accepts any 32-bit pattern, including ones
									// with the sign bit set. The bits are then reinterpreted as a
									// float.
									dataInt = Integer.parseUnsignedInt(element.substring(2), 16);
									dataFloat = Float.intBitsToFloat(dataInt);
								}
								else dataFloat = Float.parseFloat(element);
								
								if (index % 4 != 0) {
									// Round index up to a multiple of 4. For example, 13 becomes
									// 16 and 10 becomes 12.
									index = ((index >> 2)+1) << 2;
								}
								
								if (index % 8 == 0) {
									// At a double-word boundary the float takes the low word.
									// wordMask(4) drops the sign extension of the int bits, and
									// wordMask(0) keeps the existing high word.
									dataMem[index >> 3] = (Float.floatToIntBits(dataFloat) & wordMask(4)) | (dataMem[index >> 3] & wordMask(0));
								} else {
									// At index%8 == 4 the float goes into the high word, and the
									// existing low word is kept.
									dataMem[index >> 3] = ((long) Float.floatToIntBits(dataFloat) << 32) | (dataMem[index >> 3] & wordMask(4));
								}
								lastDataLabelAddr = index;
								index += 4;
								listing += dataFloat + separator;
								
								break;
								
							case DOUBLE:
								double dataDouble = 0;
								if (element.length() > 2 && element.substring(0, 2).toUpperCase().equals("0X")) {
									// parseUnsignedLong accepts any 64-bit pattern, which is then
									// reinterpreted as a double.
									long dataLongBits = Long.parseUnsignedLong(element.substring(2), 16); 
									dataDouble = Double.longBitsToDouble(dataLongBits);
								}
								else dataDouble = Double.parseDouble(element);
								
								if (index % 8 != 0) {
									index = ((index >> 3)+1) << 3;
								}
								
								dataMem[index >> 3] = Double.doubleToLongBits(dataDouble);
								lastDataLabelAddr = index;
								index += 8;
								listing += dataDouble + separator;
								
								break;
								
							case ASCIIZ:								
								listing += "\"" + element + "\"" + separator;
								String asciiz = asciiString(element);
								lastDataLabelAddr = index;
								// Pack the characters byte by byte into the double words
								char [] charArray = asciiz.toCharArray();
								// Pack the string in byte lanes, starting at lane index%8.
								// remaining counts from lane 0 of the first double word, so the
								// first pass fills only lanes offset..7.
								int offset = index % 8;
								int remaining = charArray.length + offset;
								int count = 0;
								// For example, index 13 with 4 bytes gives offset 5 and remaining
								// 9. The first pass writes lanes 5..7 and the second pass writes
								// lane 0. index advances once per byte, so it ends at 17.
								while (remaining > 0) {
									long doubleWord = dataMem[index >> 3];
									int max = (remaining < 8) ? remaining : 8;
									for (int i = offset; i < max; i++, index++) {
										// Re-read dataMem after each byte. When index crosses into
										// the next double word, doubleWord then holds the word
										// actually being written.
										dataMem[index >> 3] = (doubleWord & byteMask(i)) | ((long) charArray[count++] << 8*(i));									
										doubleWord = dataMem[index >> 3];
									}
									remaining -= 8;
									offset = 0;
								}
								break;

							default:
								break;
						} // end switch					
																			
						if (labelPending) {
							DataLabel dataLabel = labelList.get(labelList.size()-1);
							
							dataLabel.setDataAddr(lastDataLabelAddr);
							labelList.set(labelList.size()-1, dataLabel);
							labelPending = false;
						}
					} // end if
				} // end isLabel
			}	
		} // end while
		
		// Append label table
		listing += separator;
		
		for (int i = 0; i < labelList.size(); i++) {
			// The label table prints each address as five hexadecimal digits, which covers the
			// data memory size of 0x40000.
			listing += String.format("%s:\t%05x\n", labelList.get(i).getLabel(), labelList.get(i).getDataAddr());
		}
		
		reader.close();
		
		return listing;
	}

	// Reset data memory to default value of 0
	public void resetDataMem(){
		for (int i = 0; i < DATAMEMSIZE/8; i++) {
			dataMem[i] = 0;
		}
		
		labelList = new ArrayList<DataLabel>();
	}

	// Reset program memory
	public void resetProgMem(){
		// Fill all program memory with default Instructions, and initialize linecount
		for (int i = 0; i < PROGMEMSIZE; i++) {
			progMem[i] = new RunTimeInstruction();
		}
		// Reset all program branch targets
		targetList = new ArrayList<BranchTarget>();
		// Reset all breakpoints
		breakpoints = new TreeSet<Integer>();
		// Reset all instruction FIFO entries
		instFIFO.clear();
		// Reset all ALU output shift register entries
		ALUOutSR.clear();
		// Reset all data memory output shift register entries
		DMOutSR.clear();
		// Reset &nop-to-add and instruction-to-replace lists
		nopToAddList.clear();
		instToReplaceList.clear();
		
		linecount = 0;
		pc.set(0);
		
		needToFlush = false;
		needToStall = false;
	}

	// Reset register file to default value of 0 except X[28] for SP and X[29] for FP
	public void resetRegFile(){
		for (int i = 0; i < 64; i++)
			regFile[i] = 0;
			
			// SP and FP start at the last double word of data memory
			regFile[28] = DATAMEMSIZE-8;
			regFile[29] = DATAMEMSIZE-8;
		}

	//Reset flags to default value of 0
	public void resetFlags(){
		flagN = false;
		flagZ = false;
		flagV = false;
		flagC = false;
	}

	public void resetOutput() {
		output = "";
	}

	public void resetPC() {
		// Reset stage
		for (RunTimeInstruction i: progMem) {
			i.setStage("");
		}
		
		// Reset all instruction FIFO entries
		instFIFO.clear();
		// Reset all ALU output shift register entries
		ALUOutSR.clear();
		// Reset all data memory output shift register entries
		DMOutSR.clear();
		// Reset &nop-to-add and instruction-to-replace lists
		nopToAddList.clear();
		instToReplaceList.clear();
		
		pc.set(0);
		
		needToFlush = false;
		needToStall = false;
	}

	public int getPC() {
		return pc.get();
	}
	
	public IntegerProperty pcProperty() {
		return pc;
	}
	
	public int getLinecount () {
		return linecount;
	}
	
	// Returns the RunTimeInstruction instance at array index i
	public RunTimeInstruction getInstructionAt(int i) {
		return progMem[i];
	}
	
	public Vector<Object> getInstructionAsVectorAt(int i) {
		// Return the instruction as {breakpoint, lineNumber, label, opcode, C, A, B, offset, shamt, target}
		Vector<Object> v = new Vector<Object>();
		
		v.add(new Boolean(progMem[i].isBreakpoint()));
		v.add(new Integer(progMem[i].getLineNumber()));
		v.add(progMem[i].getLineLabel());
		v.add(progMem[i].getOpcode());
		v.add(new Long(progMem[i].getRC()));
		v.add(new Long(progMem[i].getRA()));
		v.add(new Long(progMem[i].getRB()));
		v.add(new Long(progMem[i].getOffset()));
		v.add(new Integer(progMem[i].getShamt()));
		v.add(progMem[i].getTarget());
		
		return v;
	}
	
	// Execute instruction at program memory address pc
	public String step(boolean pipelineMode) throws ArrayIndexOutOfBoundsException, NonExistentTargetException, NonExistentLabelException, IllegalOperandsException, MisalignedDataException {		
		int PCNow = pc.get();
		String disasm;
		long nextPCsourceRegValue = 0;
		
		disasm = progMem[PCNow].toString();
		
		if (pipelineMode) {
			// A bubble seen leaving WB in the previous step is removed from nopToAddList only now,
			// one step later.
			if (needToRemoveNop) {
				nopToAddList.remove(new Integer(lineNumberForNopToRemove));
				needToRemoveNop = false;
			}
			
			RunTimeInstruction insAtFIFOID = instFIFO.getInstructionAtIFID();
			RunTimeInstruction insAtFIDEX = instFIFO.getInstructionAtIDEX();
			RunTimeInstruction insAtFEXDM = instFIFO.getInstructionAtEXDM();
			RunTimeInstruction insAtFDMWB = instFIFO.getInstructionAtDMWB();
			
			////// ID stage //////
			if (insAtFIFOID != null) {
				int lineNumber = insAtFIFOID.getLineNumber();
				// The stall decision is made once per step, from the FIFO contents, before any
				// stage runs. Every stage below reads this value.
				needToStall = instFIFO.needToStall();
				
				// Update the stage for the instruction at IFID and IDEX
				if (!insAtFIFOID.isStalling()) {
					// Stage labels name where each instruction will be after this cycle. While
					// stalling, the instruction stays in ID.
					progMem[lineNumber].setStage((needToStall == true) ? "ID" : "EX");
				}
				
				if (needToFlush) {
					// flush the instruction to make all values of fields 0, but copy Line #
					System.out.printf("Instruction @ ID [%2d] = %s *** flushed ***\n", lineNumber, insAtFIFOID.getOpcode());
					// A flushed slot keeps only the line number; all other fields of the new
					// instruction are zero.
					instFIFO.setInstructionAtIFID(new RunTimeInstruction(lineNumber));
					insAtFIFOID = instFIFO.getInstructionAtIFID();
					
					instToReplaceList.add(new Integer(lineNumber));
					
					needToFlush = false; // reset the flag
				}
				else if (needToStall) {
					System.out.printf("Instruction @ ID [%2d] = %s *** stalling ***\n", lineNumber, insAtFIFOID.getOpcode());
					// A stall puts a bubble into ID and rewinds pc to the stalled line, so that
					// line is fetched again.
					instFIFO.setInstructionAtIFID(new RunTimeInstruction(lineNumber, needToStall));
					insAtFIFOID = instFIFO.getInstructionAtIFID();
					
					nopToAddList.add(new Integer(lineNumber));
					
					progMem[PCNow].setStage("");
					pc.set(lineNumber);
				}
				else {
					System.out.printf("Instruction @ ID [%2d] = %s\n", lineNumber, insAtFIFOID.getOpcode());					
				}

				// CBZ, CBNZ and BR read their register from the register file here. The forwarding
				// checks below may replace this value.
				nextPCsourceRegValue = regFile[insAtFIFOID.getRC()];
			}
			
			////// EX stage //////
			if (insAtFIDEX != null) {	
				// Update the stage for the instruction at IDEX and EXDM
				if (!insAtFIDEX.isStalling()) {
					progMem[insAtFIDEX.getLineNumber()].setStage((needToStall == true) ? "EX" : "DM");
				}
				
				long AFin = regFile[insAtFIDEX.getRA()];
				long BFin = regFile[insAtFIDEX.getRB()];
				long CFin = regFile[insAtFIDEX.getRC()];				
				long AFToALU = AFin;
				long BFToALU = BFin;
				long CFToDM = CFin;
				
				// Forward results of the previous instructions to resolve RAW data hazards
				if (instFIFO.RAWRFDataHazardAt(1) == insAtFIDEX.getRA() &&
					insAtFIDEX.getRA() != 31 ) {
					AFToALU = ALUOutSR.getDataAt(0);
				}
				else if (instFIFO.RAWDMDataHazardAt(1) == insAtFIDEX.getRA() &&
					insAtFIDEX.getRA() != 31) {
					AFToALU = DMOutSR.getDataAt(0);
				}

				if (instFIFO.RAWRFDataHazardAt(2) == insAtFIDEX.getRB() &&
					insAtFIDEX.getRB() != 31) {
					BFToALU = ALUOutSR.getDataAt(0);
				}
				else if	(instFIFO.RAWDMDataHazardAt(2) == insAtFIDEX.getRB() &&
						insAtFIDEX.getRB() != 31) {
					BFToALU = DMOutSR.getDataAt(0);
				}

				if (instFIFO.RAWRFDataHazardAt(3) == insAtFIDEX.getRC() &&
					insAtFIDEX.getRC() != 31) {
					CFToDM = ALUOutSR.getDataAt(0);
				}
				else if (instFIFO.RAWDMDataHazardAt(3) == insAtFIDEX.getRC() &&
					insAtFIDEX.getRC() != 31) {
					CFToDM = DMOutSR.getDataAt(0);
				}

				// Output the corresponding results for the instruction
				long ALUOutput = execute(insAtFIDEX, AFToALU, BFToALU, CFToDM);
				
				// During a stall the shift registers are not advanced. DM therefore reads slot 0
				// rather than slot 1 below.
				if (!needToStall) {
					ALUOutSR.insertData(new Long(ALUOutput));
					inputCSR.insertData(new Long(CFToDM));
				}
			}			
			
			
			////// DM stage //////
			if (insAtFEXDM != null) {				
				// Update the stage for the instruction at EXDM and DMWB
				if (!insAtFEXDM.isStalling()) {
					progMem[insAtFEXDM.getLineNumber()].setStage((needToStall == true) ? "DM" : "WB");
				}

				// Output the corresponding results for the instruction at EXDM
				long DMOutput = accessDM(insAtFEXDM,
						(needToStall == true) ? ALUOutSR.getDataAt(0) : ALUOutSR.getDataAt(1),
						(needToStall == true) ? inputCSR.getDataAt(0) : inputCSR.getDataAt(1));
				
				if (!needToStall) {					
					DMOutSR.insertData(new Long(DMOutput));
				}
			}
			
			
			////// WB stage //////
			if (insAtFDMWB != null) {
				// Update the stage for the instruction at DMWB and remove it
				if (!insAtFDMWB.isStalling()) {
					progMem[insAtFDMWB.getLineNumber()].setStage((needToStall == true) ? "WB" : "IF");
				}
				
				// During a stall the FIFO does not advance and the same instruction is in WB again in
				// the next step, so it is written back only then.
				if (!needToStall)
					writeRF(insAtFDMWB, DMOutSR.getDataAt(1));
				
				// A stalling &nop leaving WB releases its entry in nopToAddList on the next step
				if (insAtFDMWB.getOp() == 0x01 && insAtFDMWB.isStalling()) {
					needToRemoveNop = true;
					lineNumberForNopToRemove = insAtFDMWB.getLineNumber();
				}
			} // end of WB
			
			// Evaluate & change PC
			if (insAtFIFOID != null) {				
				if (!needToStall) {					
					// Branch-register forwarding checks EX first, then DM, then WB, so the newest
					// value wins.
					if (instFIFO.EXRegBranchHazardAt() == insAtFIFOID.getRC() &&
							insAtFIFOID.getRC() != 31) {
						nextPCsourceRegValue = ALUOutSR.getDataAt(0);
						System.out.printf("*** EXRegBranch Hazard @ R%d\tALUOut = %x\n", instFIFO.EXRegBranchHazardAt(), nextPCsourceRegValue);
					}
					else if (instFIFO.DMRegBranchHazardAt() == insAtFIFOID.getRC() &&
							insAtFIFOID.getRC() != 31) {
						nextPCsourceRegValue = DMOutSR.getDataAt(0);
						System.out.printf("*** DMRegBranch Hazard @ R%d\tDMOut = %x\n", instFIFO.DMRegBranchHazardAt(), nextPCsourceRegValue);
					}
					else if (instFIFO.WBRegBranchHazardAt() == insAtFIFOID.getRC() &&
							insAtFIFOID.getRC() != 31) {
						nextPCsourceRegValue = DMOutSR.getDataAt(1);
						System.out.printf("*** WBRegBranch Hazard @ R%d\tRFIn = %x\n", instFIFO.WBRegBranchHazardAt(), nextPCsourceRegValue);
					}
				
					pc.set(nextPC(PCNow, insAtFIFOID, nextPCsourceRegValue));
					
					// Remove insAtFIFOID if it needs to be flushed for the next fetch
					instToReplaceList.remove(new Integer(pc.get()));
				}				
			}
			else { // no instruction at ID yet
				pc.set(nextPC(PCNow, null, 0));
			}
									
			// Add inst to FIFO and remove the leftmost instruction
			if (!needToStall) {
				// insertInstruction returns the instruction pushed out of the FIFO, or null. Its
				// stage is cleared.
				RunTimeInstruction ins = instFIFO.insertInstruction(progMem[PCNow]);
				progMem[PCNow].setStage("ID");
				
				if (ins != null) {
					// Remove the index if it's already in the instToReplaceList
					instToReplaceList.remove(new Integer(ins.getLineNumber()));					
					
					progMem[ins.getLineNumber()].setStage("");
				}
			}
			
			// Update the stage for the new instruction entered at IFID
			progMem[pc.get()].setStage("IF");
		} // end of Pipeline execution
		else {
			RunTimeInstruction instruction = progMem[PCNow];
			long AFin = regFile[instruction.getRA()];
			long BFin = regFile[instruction.getRB()];
			long CFin = regFile[instruction.getRC()];

			long ALUOutput = execute(instruction, AFin, BFin, CFin);
			long DMOutput = accessDM(instruction, ALUOutput, CFin);
			
			writeRF(instruction, DMOutput);

			// The single-cycle path passes CFin to nextPC, where it is used as the register value
			// for CBZ, CBNZ and BR.
			pc.set(nextPC(PCNow, instruction, CFin));
		}

		return disasm;		
	}

	private long execute(RunTimeInstruction ins, long AF, long BF, long CF) throws ArrayIndexOutOfBoundsException, NonExistentLabelException, IllegalOperandsException {
		long ALUOutput = 0L;
		
		switch (ins.getOp()) {
		case 2: // print character
			ALUOutput = CF;
			break;
		case 3: // print number
			ALUOutput = CF;
			break;

		case 37: // BL: return address
			// The link value is a line number, not a byte address. getRegFileAsObservableList
			// multiplies it by 4 for display.
			ALUOutput = ins.getLineNumber() + 1;
			break;

		case 241: // single-precision floating point
			{
				final float AF_Left = Float.intBitsToFloat((int)(AF));
				final float BF_Right = Float.intBitsToFloat((int)(BF));
				if (ins.getOpx() == 10) { // FADDS
					// Masking to the low 32 bits keeps single-precision results zero-extended in
					// the 64-bit register.
					ALUOutput = Float.floatToIntBits(AF_Left + BF_Right) & wordMask(4);
					checkFPOutOfRange(ALUOutput, AF, BF, Precision.SINGLE);
				}
				else if (ins.getOpx() == 14) { // FSUBS
					ALUOutput = Float.floatToIntBits(AF_Left - BF_Right) & wordMask(4);
					checkFPOutOfRange(ALUOutput, AF, BF, Precision.SINGLE);
				}
				else if (ins.getOpx() == 2) { // FMULS
					ALUOutput = Float.floatToIntBits(AF_Left * BF_Right) & wordMask(4);
					checkFPOutOfRange(ALUOutput, AF, BF, Precision.SINGLE);
				}
				else if (ins.getOpx() == 6) { // FDIVS
					ALUOutput = Float.floatToIntBits(AF_Left / BF_Right) & wordMask(4);
					checkFPOutOfRange(ALUOutput, AF, BF, Precision.SINGLE);
				}
				else if (ins.getOpx() == 8) { // FCMPS
					setFlags(0L, AF, BF, OpToSetFlags.FCMPS);
				}
			}
			break;

		case 243: // double-precision floating point
			{
				final double AF_Left = Double.longBitsToDouble(AF);
				final double BF_Right = Double.longBitsToDouble(BF);
				if (ins.getOpx() == 10) { // FADDD
					ALUOutput = Double.doubleToLongBits(AF_Left + BF_Right);
					checkFPOutOfRange(ALUOutput, AF, BF, Precision.DOUBLE);
				}
				else if (ins.getOpx() == 14) { // FSUBD
					ALUOutput = Double.doubleToLongBits(AF_Left - BF_Right);
					checkFPOutOfRange(ALUOutput, AF, BF, Precision.DOUBLE);
				}
				else if (ins.getOpx() == 2) { // FMULD
					ALUOutput = Double.doubleToLongBits(AF_Left * BF_Right);
					checkFPOutOfRange(ALUOutput, AF, BF, Precision.DOUBLE);
				}
				else if (ins.getOpx() == 6) { // FDIVD
					ALUOutput = Double.doubleToLongBits(AF_Left / BF_Right);
					checkFPOutOfRange(ALUOutput, AF, BF, Precision.DOUBLE);
				}
				else if (ins.getOpx() == 8) { // FCMPD
					setFlags(0L, AF, BF, OpToSetFlags.FCMPD);
				}
			}
			break;

		case 356: // ORRI
			ALUOutput = AF | ins.getOffset();
			break;

		case 420: // EORI
			ALUOutput = AF ^ ins.getOffset();
			break;

		case 421: // MOVZ
			ALUOutput = ins.getOffset() << ins.getShamt();
			break;

		case 448: // STURB
			ALUOutput = AF + ins.getOffset();
			break;
		case 450: // LDURB
			ALUOutput = AF + ins.getOffset();
			break;

		case 485: // MOVK
			// The target halfword of the old CF value is cleared, then the shifted immediate is ORed
			// into it.
			ALUOutput = (CF & ~(0xFFFFL << ins.getShamt())) | ins.getOffset() << ins.getShamt();
			break;

		case 580: // ADDI
			ALUOutput = AF + ins.getOffset();
			break;

		case 581: // load address of a data label
			ALUOutput = getDataAddr(ins.getTarget());
			break;

		case 584: // ANDI
			ALUOutput = AF & ins.getOffset();
			break;

		case 708: // ADDIS
			{
				long offset = ins.getOffset();
				ALUOutput = AF + offset;
				setFlags(ALUOutput, AF, offset, OpToSetFlags.ADD);
			}
			break;

		case 836: // SUBI
			ALUOutput = AF - ins.getOffset();
			break;

		case 960: // STURH
			ALUOutput = AF + ins.getOffset();
			break;
		case 962: // LDURH
			ALUOutput = AF + ins.getOffset();
			break;

		case 964: // SUBIS
			{
				long offset = ins.getOffset();
				ALUOutput = AF - offset;
				setFlags(ALUOutput, AF, offset, OpToSetFlags.SUB);
			}
			break;

		case 968: // ANDIS
			{
				long offset = ins.getOffset();
				ALUOutput = AF & offset;
				setFlags(ALUOutput, AF, offset, OpToSetFlags.AND);
			}
			break;

		case 1104: // AND
			ALUOutput = AF & BF;
			break;

		case 1112: // ADD
			ALUOutput = AF + BF;
			break;

		case 1238: // SDIV / UDIV
			// Avoid a division by 0
			if (BF == 0)
				throw new IllegalOperandsException(Long.toString(AF), Long.toString(BF), ins.toString());
			if (ins.getOpx() == 2) // SDIV
				ALUOutput = AF / BF;
			else if (ins.getOpx() == 3) // UDIV
				ALUOutput = Long.divideUnsigned(AF, BF);
			break;

		case 1240: // MUL: lower 64 bits of the product
			// longValue() keeps the low 64 bits in two's complement, which is the wrapped product.
			ALUOutput = BigInteger.valueOf(AF).multiply(BigInteger.valueOf(BF)).remainder(BigInteger.ONE.shiftLeft(64)).longValue();
			break;

		case 1242: // SMULH: upper 64 bits of the signed product
			// shiftRight rounds toward negative infinity, which matches the upper half of the
			// 128-bit signed product.
			ALUOutput = BigInteger.valueOf(AF).multiply(BigInteger.valueOf(BF)).shiftRight(64).longValue();
			break;

		case 1246: // UMULH: upper 64 bits of the unsigned product
			{
				BigInteger bigAF = BigInteger.valueOf(AF);
				BigInteger bigBF = BigInteger.valueOf(BF);

				// Convert signed values to unsigned by adding 2^64 if negative
				if (bigAF.signum() < 0) bigAF = bigAF.add(BigInteger.ONE.shiftLeft(64));
				if (bigBF.signum() < 0) bigBF = bigBF.add(BigInteger.ONE.shiftLeft(64));

				ALUOutput = bigAF.multiply(bigBF).divide(BigInteger.ONE.shiftLeft(64)).longValue();
			}
			break;

		case 1360: // ORR
			ALUOutput = AF | BF;
			break;

		case 1368: // ADDS
			ALUOutput = AF + BF;
			setFlags(ALUOutput, AF, BF, OpToSetFlags.ADD);
			break;

		case 1472: // STURW
			ALUOutput = AF + ins.getOffset();
			break;
		case 1476: // LDURSW
			ALUOutput = AF + ins.getOffset();
			break;
		case 1504: // STURS
			ALUOutput = AF + ins.getOffset();
			break;
		case 1506: // LDURS
			ALUOutput = AF + ins.getOffset();
			break;

		case 1600: // STXR
			// STXR uses the bracketed base register (the third operand) alone as the address, with no
			// offset added.
			ALUOutput = BF;
			break;
		case 1602: // LDXR
			ALUOutput = AF + ins.getOffset();
			break;

		case 1616: // EOR
			ALUOutput = AF ^ BF;
			break;

		case 1624: // SUB
			ALUOutput = AF - BF;
			break;

		case 1690: // LSR
			ALUOutput = AF >>> ins.getShamt();
			break;

		case 1691: // LSL
			ALUOutput = AF << ins.getShamt();
			break;

		case 1712: // BR
			ALUOutput = CF;
			break;

		case 1872: // ANDS
			ALUOutput = AF & BF;
			setFlags(ALUOutput, AF, BF, OpToSetFlags.AND);
			break;

		case 1880: // SUBS
			ALUOutput = AF - BF;
			setFlags(ALUOutput, AF, BF, OpToSetFlags.SUB);
			break;

		case 1984: // STUR
			ALUOutput = AF + ins.getOffset();
			break;
		case 1986: // LDUR
			ALUOutput = AF + ins.getOffset();
			break;
		case 2016: // STURD
			ALUOutput = AF + ins.getOffset();
			break;
		case 2018: // LDURD
			ALUOutput = AF + ins.getOffset();
			break;

		default:
			break;		
		}
		
		return ALUOutput;
	}
	
	// Data memory access: stores write memory, loads read it, others pass the ALU output through
	private long accessDM(RunTimeInstruction ins, long ALUOutput, long CF) throws ArrayIndexOutOfBoundsException, MisalignedDataException {
		// The 64-bit address is truncated to an int before the bounds checks below.
		int addr = (int)ALUOutput;
		long DMOutput = 0L;
		
		switch (ins.getOp()) {
		case 2:
		case 3:
		case 37:
		case 241:
		case 243:
		case 356:
		case 420:
		case 421:
		case 485:
		case 580:
		case 581:
		case 584:
		case 708:
		case 836:
		case 964:
		case 968:
		case 1104:
		case 1112:
		case 1238:
		case 1240:
		case 1242:
		case 1246:
		case 1360:
		case 1368:
		case 1616:
		case 1624:
		case 1690:
		case 1691:
		case 1872:
		case 1880:
			DMOutput = ALUOutput;
			break;

		case 448: // STURB
			if (addr >= DATAMEMSIZE || addr < 0)
				throw new ArrayIndexOutOfBoundsException("LEGISS: data memory address 0x" + Integer.toHexString(addr) + " out of bounds in\n\t" + ins.toString());
			// Little-endian lanes: byte k of the double word sits at bits 8k..8k+7. byteMask
			// clears that lane, and the new byte is ORed into it.
			dataMem[addr >> 3] = (dataMem[addr >> 3] & byteMask(addr % 8)) | ((CF & 0xFFL) << (8 * (addr % 8)));
			break;
		case 450: // LDURB
			if (addr >= DATAMEMSIZE || addr < 0)
				throw new ArrayIndexOutOfBoundsException("LEGISS: data memory address 0x" + Integer.toHexString(addr) + " out of bounds in\n\t" + ins.toString());
			{
				int offset = 7 - (addr % 8);
				// Move the addressed byte to the top of the double word, then shift it down with
				// >>> so it is zero-extended. For example, addr%8 = 2 gives a left shift of 40,
				// which lifts bits 16..23 to bits 56..63.
				DMOutput = (dataMem[addr >> 3] << (8 * offset)) >>> 56;
			}
			break;

		case 960: // STURH
			if (addr >= DATAMEMSIZE || addr < 0)
				throw new ArrayIndexOutOfBoundsException("LEGISS: data memory address 0x" + Integer.toHexString(addr) + " out of bounds in\n\t" + ins.toString());
			if (addr%2 != 0) {
				throw new MisalignedDataException(addr, ins.toString());
			}
			// The alignment check above leaves only lanes 0, 2, 4 or 6. halfWordMask clears the
			// 16-bit lane before the value is ORed in.
			dataMem[addr >> 3] = (dataMem[addr >> 3] & halfWordMask(addr % 8)) | ((CF & 0xFFFFL) << (8 * (addr % 8)));
			break;
		case 962: // LDURH
			if (addr >= DATAMEMSIZE || addr < 0)
				throw new ArrayIndexOutOfBoundsException("LEGISS: data memory address 0x" + Integer.toHexString(addr) + " out of bounds in\n\t" + ins.toString());
			if (addr%2 != 0) {
				throw new MisalignedDataException(addr, ins.toString());
			}
			{
				int offset = 6 - (addr % 8);
				// Move the halfword to the top bits, then shift it down with >>> so it is
				// zero-extended. addr%8 is 0, 2, 4 or 6 here, so the left shift is 48, 32, 16 or 0
				// bits.
				DMOutput = (dataMem[addr >> 3] << (8 * offset)) >>> 48;
			}
			break;

		case 1472: // STURW
		case 1504: // STURS
			if (addr >= DATAMEMSIZE || addr < 0)
				throw new ArrayIndexOutOfBoundsException("LEGISS: data memory address 0x" + Integer.toHexString(addr) + " out of bounds in\n\t" + ins.toString());
			if (addr%4 != 0) {
				throw new MisalignedDataException(addr, ins.toString());
			}
			// Only lanes 0 and 4 reach this line. wordMask(lane) keeps the other word of the
			// double word unchanged.
			dataMem[addr >> 3] = (dataMem[addr >> 3] & wordMask(addr % 8)) | ((CF & 0xFFFFFFFFL) << (8 * (addr % 8)));
			break;
		case 1476: // LDURSW: sign-extended word
			if (addr >= DATAMEMSIZE || addr < 0)
				throw new ArrayIndexOutOfBoundsException("LEGISS: data memory address 0x" + Integer.toHexString(addr) + " out of bounds in\n\t" + ins.toString());
			if (addr%4 != 0) {
				throw new MisalignedDataException(addr, ins.toString());
			}
			{
				int offset = 4 - (addr % 8);
				// addr%8 is 0 or 4 here, so the left shift is 32 or 0 bits. The arithmetic >> 32
				// then sign-extends the word.
				DMOutput = (dataMem[addr >> 3] << (8 * offset)) >> 32;
			}
			break;
		case 1506: // LDURS: zero-extended word
			if (addr >= DATAMEMSIZE || addr < 0)
				throw new ArrayIndexOutOfBoundsException("LEGISS: data memory address 0x" + Integer.toHexString(addr) + " out of bounds in\n\t" + ins.toString());
			if (addr%4 != 0) {
				throw new MisalignedDataException(addr, ins.toString());
			}
			{
				int offset = 4 - (addr % 8);
				// This uses the same placement as LDURSW, but the logical >>> 32 zero-extends the
				// word instead.
				DMOutput = (dataMem[addr >> 3] << (8 * offset)) >>> 32;
			}
			break;

		case 1600: // STXR
		case 1984: // STUR
		case 2016: // STURD
			if (addr >= DATAMEMSIZE || addr < 0)
				throw new ArrayIndexOutOfBoundsException("LEGISS: data memory address 0x" + Integer.toHexString(addr) + " out of bounds in\n\t" + ins.toString());
			if (addr%8 != 0) {
				throw new MisalignedDataException(addr, ins.toString());
			}
			dataMem[addr/8] = CF;
			break;
		case 1602: // LDXR
		case 1986: // LDUR
		case 2018: // LDURD
			if (addr >= DATAMEMSIZE || addr < 0)
				throw new ArrayIndexOutOfBoundsException("LEGISS: data memory address 0x" + Integer.toHexString(addr) + " out of bounds in\n\t" + ins.toString());
			if (addr%8 != 0) {
				throw new MisalignedDataException(addr, ins.toString());
			}
			DMOutput = dataMem[addr/8];
			break;

		default:
			break;		
		}
		
		return DMOutput;
	}
	
	private void writeRF(RunTimeInstruction ins, long DMOutput) throws ArrayIndexOutOfBoundsException, MisalignedDataException {
		// X31 is zeroed both before and after the write, so a write to X31 never sticks.
		regFile[31] = 0; // XZR is hardwired to 0
	
		switch (ins.getOp()) {
		// Instructions without a register result
		case 0:
		case 1:
		case 5:
		case 84:
		case 180:
		case 181:
		case 448:
		case 960:
		case 1472:
		case 1504:
		case 1712:
		case 1984:
		case 2016:
			break;

		case 2: // print character
			output = output + Character.toString((char) DMOutput);
			break;

		case 3: // print number
			output = output + DMOutput;
			break;

		case 1600: // STXR: status register
			// The status register is RA, and it is always set to 0, since the store always succeeds.
			regFile[ins.getRA()] = 0;
			break;

		default:
			regFile[ins.getRC()] = DMOutput;
			break;
		}
		
		regFile[31] = 0; // XZR is hardwired to 0
	}

	private int nextPC(int PC_Now, RunTimeInstruction i, long AF) throws NonExistentTargetException {
		int flagIsSet = 0, nextPC = PC_Now + 1;
		
		if (i == null) {
			return nextPC;
		}

		switch (i.getOp()) {
		case 5: // B
			flagIsSet = 1;
			break;
		case 37: // BL
			flagIsSet = 1;
			break;

		case 84: // B.cond
			switch (i.getCond()) {
			case 0:
				flagIsSet = (flagZ) ? 1 : 0; // EQ: Z
				break;
			case 1:
				flagIsSet = (!flagZ) ? 1 : 0; // NE: !Z
				break;
			case 2:
				flagIsSet = (flagC) ? 1 : 0; // CS: C
				break;
			case 3:
				flagIsSet = (!flagC) ? 1 : 0; // CC: !C
				break;
			case 4:
				flagIsSet = (flagN) ? 1 : 0; // MI: N
				break;
			case 5:
				flagIsSet = (!flagN) ? 1 : 0; // PL: !N
				break;
			case 6:
				flagIsSet = (flagV) ? 1 : 0; // VS: V
				break;
			case 7:
				flagIsSet = (!flagV) ? 1 : 0; // VC: !V
				break;
			case 8:
				flagIsSet = (!flagZ && flagC) ? 1 : 0; // HI: C && !Z
				break;
			case 9:
				flagIsSet = (flagZ || !flagC) ? 1 : 0; // LS: !C || Z
				break;
			case 10:
				flagIsSet = flagN == flagV ? 1 : 0; // GE: N == V
				break;
			case 11:
				flagIsSet = flagN != flagV ? 1 : 0; // LT: N != V
				break;
			case 12:
				flagIsSet = (!flagZ && flagN == flagV) ? 1 : 0; // GT: (!Z && N == V)
				break;
			case 13:
				flagIsSet = (flagZ || flagN != flagV) ? 1 : 0; // LE: (Z || N != V)
				break;
			default:
				flagIsSet = 0;
				break;
			}
			break;

		case 180: // CBZ
			flagIsSet = (AF == 0) ? 1 : 0;
			break;
		case 181: // CBNZ
			flagIsSet = (AF != 0) ? 1 : 0;
			break;

		default:
			break;		
		}
		
		// STOP holds the PC in place and flushes the instruction behind it, so fetch keeps
		// repeating STOP.
		if (i.getOp() == 0) // STOP
		{
			nextPC = PC_Now;
			needToFlush = true;
		}
		else if (i.getOp() == 1712) // BR
		{
			// The BR target is a line index into progMem, not a byte address.
			nextPC = (int)AF;
			needToFlush = true; // do not execute the following instruction when branching
		}
		else if (flagIsSet == 1) { // Branch is taken
			nextPC = getInstAddr(i.getTarget());
			needToFlush = true; // do not execute the following instruction when branch is taken
		}
		
		return nextPC;
	}
	
	private static int getInstAddr(String target) throws NonExistentTargetException {
		for (BranchTarget t: targetList) {
			if (t.getTarget().equals(target)) {
				return t.getInstAddr();
			}
		}
		
		throw new NonExistentTargetException(target);
	}
	
	// Throws a NonExistentLabelException if the label is not in labelList
	private static int getDataAddr(String label) throws NonExistentLabelException {
		for (DataLabel t: labelList) {
			if (t.getLabel().equals(label)) {
				return t.getDataAddr();
			}
		}
		
		throw new NonExistentLabelException(label);
	}
	
	// Step until a STOP instruction or a breakpoint is reached
	public void run(boolean pipelined) throws ArrayIndexOutOfBoundsException, NonExistentTargetException, NonExistentLabelException, IllegalOperandsException, MisalignedDataException {
		do {
			step(pipelined);
		}
		while (isStop(pc.get(), pipelined) == false && !breakpoints.contains(pc.get()));
		
		// Six extra steps let the instructions still in flight finish before run returns.
		if (isStop(pc.get(), pipelined) && pipelined) {
			// Drain the pipeline
			step(pipelined);
			step(pipelined);
			step(pipelined);
			step(pipelined);
			step(pipelined);
			step(pipelined);			
		}
	}
	
	// Return true if pc corresponds to a STOP instruction
	private boolean isStop(int pc, boolean pipelined) {
		if (pipelined) {
			RunTimeInstruction i = instFIFO.getInstructionAtIFID();
			
			// In pipelined mode, a STOP counts only once a bubble is in IF/ID and progMem[pc] is
			// STOP.
			return i != null && i.getOp() == 1 && progMem[pc].getOp() == 0;
		}
		else {
			return progMem[pc].getOp() == 0;
		}
	}
	
	// Return true if text ends with ':'
	private boolean isLabel(String text) {
		return text.endsWith(":");
	}

	/**
	 * Each case clears one byte lane of the double word. Any other offset clears nothing.
	 */
	private long byteMask(int offset) {
		switch (offset) {
		case 0:
			return 0xFFFFFFFF_FFFFFFFFL - 0x00000000_000000FFL;
		case 1:
			return 0xFFFFFFFF_FFFFFFFFL - 0x00000000_0000FF00L;
		case 2:
			return 0xFFFFFFFF_FFFFFFFFL - 0x00000000_00FF0000L;
		case 3:
			return 0xFFFFFFFF_FFFFFFFFL - 0x00000000_FF000000L;
		case 4:
			return 0xFFFFFFFF_FFFFFFFFL - 0x000000FF_00000000L;
		case 5:
			return 0xFFFFFFFF_FFFFFFFFL - 0x0000FF00_00000000L;
		case 6:
			return 0xFFFFFFFF_FFFFFFFFL - 0x00FF0000_00000000L;
		case 7:
			return 0x00FFFFFF_FFFFFFFFL;
		default:
			return 0xFFFFFFFF_FFFFFFFFL;
		}
	}
	
	private long halfWordMask(int offset) {
		switch (offset) {
		case 0:
			return 0xFFFFFFFF_FFFFFFFFL - 0x00000000_0000FFFFL;
		case 2:
			return 0xFFFFFFFF_FFFFFFFFL - 0x00000000_FFFF0000L;
		case 4:
			return 0xFFFFFFFF_FFFFFFFFL - 0x0000FFFF_00000000L;
		case 6:
			return 0x0000FFFF_FFFFFFFFL;
		default:
			return 0xFFFFFFFF_FFFFFFFFL;
		}
	}
	
	private long wordMask(int offset) {
		switch (offset) {
		case 0:
			return 0xFFFFFFFF_FFFFFFFFL - 0x00000000_FFFFFFFFL;
		case 4:			
			return 0x00000000_FFFFFFFFL;
		default:
			return 0xFFFFFFFF_FFFFFFFFL;
		}
	}
	
	// Print sign/exponent and mantissa of both operands and the result, and report infinities and NaNs
	private static void checkFPOutOfRange(long R, long A, long B, Precision precision) {
		int isAPosInfinity = 0, isANegInfinity = 0, isANaN = 0, isBPosInfinity = 0, isBNegInfinity = 0, isBNaN = 0, isRPosInfinity = 0, isRNegInfinity = 0, isRNaN = 0;
		float AF, BF, RF;
		double AD, BD, RD;
		int AFs, AFm, BFs, BFm, RFs, RFm;
		long ADs, ADm, BDs, BDm, RDs, RDm;
		
		if (precision == Precision.SINGLE) {
			AF = Float.intBitsToFloat((int)A);
			BF = Float.intBitsToFloat((int)B);
			RF = Float.intBitsToFloat((int)R);
			
			// In these 9 bits, 0x0FF is sign 0 with all exponent bits set, and 0x1FF is sign 1
			// with all exponent bits set.
			AFs = ((int)A & 0xFF800000) >>> 23;
			BFs = ((int)B & 0xFF800000) >>> 23;
			RFs = ((int)R & 0xFF800000) >>> 23;
				
			AFm = ((int)A & 0x007FFFFF);
			BFm = ((int)B & 0x007FFFFF);
			RFm = ((int)R & 0x007FFFFF);
			
			System.out.printf("S/Exp A = %03x  Mantissa A = %06x\n", AFs, AFm);
			System.out.printf("S/Exp B = %03x  Mantissa B = %06x\n", BFs, BFm);
			System.out.printf("S/Exp C = %03x  Mantissa C = %06x\n", RFs, RFm);
			
			isAPosInfinity = (AFs == 0x000000FF && AFm == 0) ? 1 : 0;
			isANegInfinity = (AFs == 0x000001FF && AFm == 0) ? 1 : 0;
			isANaN = (AFs == 0x000000FF || AFs == 0x000001FF) && AFm != 0 ? 1 : 0;
			
			isBPosInfinity = (BFs == 0x000000FF && BFm == 0) ? 1 : 0;
			isBNegInfinity = (BFs == 0x000001FF && BFm == 0) ? 1 : 0;
			isBNaN = (BFs == 0x000000FF || BFs == 0x000001FF) && BFm != 0 ? 1 : 0;
			
			isRPosInfinity = (RFs == 0x000000FF && RFm == 0) ? 1 : 0;
			isRNegInfinity = (RFs == 0x000001FF && RFm == 0) ? 1 : 0;
			isRNaN = (RFs == 0x000000FF || RFs == 0x000001FF) && RFm != 0 ? 1 : 0;			
		}
		else if (precision == Precision.DOUBLE) {
			AD = Double.longBitsToDouble(A);
			BD = Double.longBitsToDouble(B);
			RD = Double.longBitsToDouble(R);
			
			// In these 12 bits, 0x7FF is sign 0 with all exponent bits set, and 0xFFF is sign 1
			// with all exponent bits set.
			ADs = (A & 0xFFF00000_00000000L) >>> 52;
			BDs = (B & 0xFFF00000_00000000L) >>> 52;
			RDs = (R & 0xFFF00000_00000000L) >>> 52;
				
			ADm = (A & 0x000FFFFF_FFFFFFFFL);
			BDm = (B & 0x000FFFFF_FFFFFFFFL);
			RDm = (R & 0x000FFFFF_FFFFFFFFL);
			
			System.out.printf("S/Exp A = %03x  Mantissa A = %013x\n", ADs, ADm);
			System.out.printf("S/Exp B = %03x  Mantissa B = %013x\n", BDs, BDm);
			System.out.printf("S/Exp C = %03x  Mantissa C = %013x\n", RDs, RDm);
			
			isAPosInfinity = (ADs == 0x000007FF && ADm == 0) ? 1 : 0;
			isANegInfinity = (ADs == 0x00000FFF && ADm == 0) ? 1 : 0;
			isANaN = (ADs == 0x000007FF || ADs == 0x00000FFF) && ADm != 0 ? 1 : 0;
			
			isBPosInfinity = (BDs == 0x000007FF && BDm == 0) ? 1 : 0;
			isBNegInfinity = (BDs == 0x00000FFFL && BDm == 0) ? 1 : 0;
			isBNaN = (BDs == 0x000007FF || BDs == 0x00000FFF) && BDm != 0 ? 1 : 0;
			
			isRPosInfinity = (RDs == 0x000007FF && RDm == 0) ? 1 : 0;
			isRNegInfinity = (RDs == 0x00000FFF && RDm == 0) ? 1 : 0;
			isRNaN = (RDs == 0x000007FF || RDs == 0x00000FFF) && RDm != 0 ? 1 : 0;
		}
		
		if (isAPosInfinity != 0)
			System.out.printf("A = +INFINITY\n");
		else if (isANegInfinity != 0)
			System.out.printf("A = -INFINITY\n");
		else if (isANaN != 0)
			System.out.printf("A = NaN\n");
		
		if (isBPosInfinity != 0)
			System.out.printf("B = +INFINITY\n");
		else if (isBNegInfinity != 0)
			System.out.printf("B = -INFINITY\n");
		else if (isBNaN != 0)
			System.out.printf("B = NaN\n");
		
		if (isRPosInfinity != 0)
			System.out.printf("C = +INFINITY\n");
		else if (isRNegInfinity != 0)
			System.out.printf("C = -INFINITY\n");
		else if (isRNaN != 0)
			System.out.printf("C = NaN\n");
	}
	
	
	private static void setFlags(long R, long A, long B, OpToSetFlags ops) {
	    // Every call clears all four flags before computing new ones.
	    flagN = flagZ = flagV = flagC = false;
	    
	    int isAPosInfinity = 0, isANegInfinity = 0, isANaN = 0, isBPosInfinity = 0, isBNegInfinity = 0, isBNaN = 0;
	    float AF, BF;
	    double AD, BD;
	    int AFs, AFm, BFs, BFm;
		long ADs, ADm, BDs, BDm;

	    if (ops == OpToSetFlags.FCMPS) {
	        AF = Float.intBitsToFloat((int)(A));
	        BF = Float.intBitsToFloat((int)(B));
	        
	        // Get the sign/exponent bits (shifted down by 23) and the mantissa of AF and BF
	        AFs = ((int) A & 0xFF800000) >>> 23;
	        BFs = ((int) B & 0xFF800000) >>> 23;

	        AFm = (int) A & 0x007FFFFF;
	        BFm = (int) B & 0x007FFFFF;

	        // Check for infinity
	        isAPosInfinity = (AFs == 0x000000FF && AFm == 0) ? 1 : 0;
	        isANegInfinity = (AFs == 0x000001FF && AFm == 0) ? 1 : 0;
	        
	        // Check for NaN
	        isANaN = (AFs == 0x000000FF || AFs == 0x000001FF) && AFm != 0 ? 1 : 0;

	        isBPosInfinity = (BFs == 0x000000FF && BFm == 0) ? 1 : 0;
	        isBNegInfinity = (BFs == 0x000001FF && BFm == 0) ? 1 : 0;

	        isBNaN = (BFs == 0x000000FF || BFs == 0x000001FF) && BFm != 0 ? 1 : 0;

	        // Check for NaN in either input	        
	        if (isANaN != 0 || isBNaN != 0) {
	            // An unordered comparison (either operand NaN) sets exactly V and C.
	            flagV = true; // Set V
	            flagC = true; // Set C
	        } else {	        	
	            flagN = (AF < BF);
	            flagZ = (AF == BF);
	            flagC = (AF >= BF);
	        }
	    } else if (ops == OpToSetFlags.FCMPD) {
	        AD = Double.longBitsToDouble(A);
	        BD = Double.longBitsToDouble(B);

	        // Get the sign/exponent bits (shifted down by 52) and the mantissa of AD and BD
	        ADs = (A & 0xFFF00000_00000000L) >>> 52;
	        BDs = (B & 0xFFF00000_00000000L) >>> 52;

	        ADm = (A & 0x000FFFFF_FFFFFFFFL);
	        BDm = (B & 0x000FFFFF_FFFFFFFFL);

	        // Check for infinity
	        isAPosInfinity = (ADs == 0x000007FF && ADm == 0) ? 1 : 0;
	        isANegInfinity = (ADs == 0x00000FFF && ADm == 0) ? 1 : 0;
	        
	        // Check for NaN
	        isANaN = (ADs == 0x000007FF || ADs == 0x00000FFF) && ADm != 0 ? 1 : 0;	        

	        isBPosInfinity = (BDs == 0x000007FF && BDm == 0) ? 1 : 0;
	        isBNegInfinity = (BDs == 0x00000FFF && BDm == 0) ? 1 : 0;

	        isBNaN = (BDs == 0x000007FF || BDs == 0x00000FFF) && BDm != 0 ? 1 : 0;

	        // Check for NaN in either input
	        if (isANaN != 0 || isBNaN != 0) {
	            flagV = true; // Set V
	            flagC = true; // Set C
	        } else {
	            flagN = (AD < BD);
	            flagZ = (AD == BD);
	            flagC = (AD >= BD);
	        }
	    }
	    else {
	    	flagN = R < 0;
	    	flagZ = R == 0;	
	    }
	    
	    // Set V if APositive + BPositive = RNegative or ANegative + BNegative = RPositive
	    if (ops == OpToSetFlags.ADD) {
	    	// For addition, overflow means two operands of the same sign produced a result of the
	    	// other sign.
	    	flagV = (A >= 0) && (B >= 0) && (R < 0) || (A < 0) && (B < 0) && (R >= 0); 
	    }
	    else if (ops == OpToSetFlags.SUB) {
	    	// For subtraction, overflow means the operands had different signs and the result's
	    	// sign differs from A's.
	    	flagV = (A >= 0) && (B < 0) && (R < 0) || (A < 0) && (B >= 0) && (R >= 0);
	    }
	    else if (ops == OpToSetFlags.AND) {
	    	flagV = false;
	    }
	    
	    // Set C
	    if (ops == OpToSetFlags.ADD) {
	    	// An unsigned sum smaller than an operand means it wrapped. For example,
	    	// 0xFFFFFFFFFFFFFFFF + 1 = 0, and 0 < 1 sets C.
	    	flagC = Long.compareUnsigned(R, B) < 0;
	    }
	    else if (ops == OpToSetFlags.SUB) {
	    	// C is set when no borrow occurs, that is, when A >= B unsigned. For example, 3 - 5
	    	// clears C.
	    	flagC = Long.compareUnsigned(A, B) >= 0;
	    }
	    else if (ops == OpToSetFlags.AND) {
	    	flagC = false;
	    }  
	}
	
	private static Directive ASMDirective(String element) {
		switch (element.toLowerCase()) {
		case ".asciiz":
			return Directive.ASCIIZ;
		case ".long":
			return Directive.LONG;
		case ".float":
			return Directive.FLOAT;
		case ".double":
			return Directive.DOUBLE;
		default:
			return Directive.NONE;
		}
	}
	
	// Return the ASCII-valued string of its input with escaped \t, \n and \" sequences replaced with actual characters
	// Terminate the string with a null (byte value 0)
	private static String asciiString(String element) {
		// The \t, \n and \" escapes become real characters, then a 0 byte is appended.
		return element.replaceAll("\\\\t", "\t").replaceAll("\\\\n", "\n").replaceAll("\\\\\"", "\"") + (char) 0x00;
	}
	
	// Parse and assemble the instruction. Update the target list if the instruction starts with a target.
	private static void addInstruction(ArrayList<String> fields) throws DuplicateLabelException, ProgramMemoryOutOfRangeException, IllegalOpcodeException, IncorrectArgumentCountException, InvalidRegisterException, InvalidConstantException, OffsetOutOfRangeException, ShamtOutOfRangeException {						
		progMem[linecount] = new RunTimeInstruction(); // Instantiate the RuntimeInstruction instance
		String firstElement = fields.get(0);
			
		// If the instruction begins with a target, remove it from the fields, add a BranchTarget to targetList with the current line number
		if (firstElement.endsWith(":") == true) {
			String targetName = firstElement.substring(0, firstElement.indexOf(':'));							
			fields.remove(0); //Remove the target from the fields
			
			BranchTarget target = new BranchTarget(targetName, linecount);
					
			// Check for duplicate label/target
			try {
				// getInstAddr throws for an unknown name, so only a new target reaches the catch
				// block.
				getInstAddr(targetName);
				// If this label doesn't throw a NonExistentTargetException, it already exists
				throw new DuplicateLabelException(targetName);
			} catch (NonExistentTargetException e) {
				targetList.add(target);			
				progMem[linecount].setLineLabel(targetName);
			}						
		}

		// Set the line number								
		progMem[linecount].setLineNumber(linecount);
			
		// Build the instruction from the parsed fields
		progMem[linecount].setFields(fields);
					
		linecount++;
				
		// Check for exceeding program memory size
		if (linecount > PROGMEMSIZE)
			throw new ProgramMemoryOutOfRangeException(linecount);
	}
	
	public String getOutput() {
		return output;
	}
	
	public ObservableList<DataMemVector> getRegFileAsObservableList() {
		ObservableList<DataMemVector> l = FXCollections.observableArrayList();
		DataMemVector v = new DataMemVector();
		
		v.setLabel("Registers");
		v.setElement0("");
		v.setElement1("");
		v.setElement2("");
		v.setElement3("");
		v.setElement4("");
		v.setElement5("");
		v.setElement6("");
		v.setElement7("");
		
		l.add(v);
		
		for(int i=0; i<4; i++) {
			v = new DataMemVector();
			
			v.setLabel(String.format("  X[%02d]", 8*i));
			v.setElement0(String.format(" %016x", regFile[8*i]).toUpperCase());
			v.setElement1(String.format(" %016x", regFile[8*i+1]).toUpperCase());
			v.setElement2(String.format(" %016x", regFile[8*i+2]).toUpperCase());
			v.setElement3(String.format(" %016x", regFile[8*i+3]).toUpperCase());
			v.setElement4(String.format(" %016x", regFile[8*i+4]).toUpperCase());
			v.setElement5(String.format(" %016x", regFile[8*i+5]).toUpperCase());
			// In the last X row, column 6 is X30. It is shown multiplied by 4.
			long display = (i == 3) ? 4*regFile[8*i+6] : regFile[8*i+6]; // LR holds a line number; show it as a byte address
			v.setElement6(String.format(" %016x", display).toUpperCase());
			v.setElement7(String.format(" %016x", regFile[8*i+7]).toUpperCase());
						
			l.add(v);
		}
		
		v = new DataMemVector();
		
		v.setLabel("  PC \u25b6");
		// The PC counts lines, so it is shown as a byte address of 4 times the line.
		v.setElement0(String.format(" %d", 4*pc.get()));
		v.setElement1(" NZVC \u25b6");
		v.setElement2(String.format(" %1d%1d%1d%1d", flagN ? 1 :0, flagZ ? 1 : 0, flagV ? 1 : 0, flagC ? 1 : 0 ));
		v.setElement3("");
		v.setElement4(" SP \u25b2");
		v.setElement5(" FP \u25b2");
		v.setElement6(" LR \u25b2");
		v.setElement7("");
		
		l.add(v);
		
		for(int i=0; i<4; i++) {
			v = new DataMemVector();
			
			v.setLabel(String.format("  F[%02d]", 8*i));
			v.setElement0(String.format(" %016x", regFile[32 + 8*i]).toUpperCase());
			v.setElement1(String.format(" %016x", regFile[32 + 8*i+1]).toUpperCase());
			v.setElement2(String.format(" %016x", regFile[32 + 8*i+2]).toUpperCase());
			v.setElement3(String.format(" %016x", regFile[32 + 8*i+3]).toUpperCase());
			v.setElement4(String.format(" %016x", regFile[32 + 8*i+4]).toUpperCase());
			v.setElement5(String.format(" %016x", regFile[32 + 8*i+5]).toUpperCase());
			v.setElement6(String.format(" %016x", regFile[32 + 8*i+6]).toUpperCase());
			v.setElement7(String.format(" %016x", regFile[32 + 8*i+7]).toUpperCase());
						
			l.add(v);
		}
		
		return l;
	}
	
	public ObservableList<DataMemVector> getDataMemAsObservableList(int address) {
		ObservableList<DataMemVector> l = FXCollections.observableArrayList();
		DataMemVector v = new DataMemVector();
		
		v.setLabel("Data");
		v.setElement0("");
		v.setElement1("");
		v.setElement2("");
		v.setElement3("");
		v.setElement4("");
		v.setElement5("");
		v.setElement6("");
		v.setElement7("");
		
		l.add(v);
		
		// Clear the low 6 bits. For example, 0x1234 becomes 0x1200.
		int madd = (address >> 6) << 6; // Align the address for 16 rows by 64B (8 dwords)
				
		for(int i=0; i<16 && madd < DATAMEMSIZE; i++, madd += 64) {
			v = new DataMemVector();
			
			v.setLabel(String.format("  D[%05x]", madd).toUpperCase());
			v.setElement0(String.format(" %016x", dataMem[madd >> 3]).toUpperCase());
			v.setElement1(String.format(" %016x", dataMem[(madd+8)>>3]).toUpperCase());
			v.setElement2(String.format(" %016x", dataMem[(madd+16)>>3]).toUpperCase());
			v.setElement3(String.format(" %016x", dataMem[(madd+24)>>3]).toUpperCase());
			v.setElement4(String.format(" %016x", dataMem[(madd+32)>>3]).toUpperCase());
			v.setElement5(String.format(" %016x", dataMem[(madd+40)>>3]).toUpperCase());
			v.setElement6(String.format(" %016x", dataMem[(madd+48)>>3]).toUpperCase());
			v.setElement7(String.format(" %016x", dataMem[(madd+56)>>3]).toUpperCase());
						
			l.add(v);
		}
		
		return l;
	}
	
	public ObservableList<DataMemVector> getStackAsObservableList(int address) {
		ObservableList<DataMemVector> l = FXCollections.observableArrayList();
		DataMemVector v = new DataMemVector();
		
		v.setLabel("Stack");
		v.setElement0("");
		v.setElement1("");
		v.setElement2("");
		v.setElement3("");
		v.setElement4("");
		v.setElement5("");
		v.setElement6("");
		v.setElement7("");
		
		l.add(v);
		
		int madd = (address >> 6) << 6; // Align the address for 16 rows by 64B (8 dwords)
				
		// The stack view walks downward 64 bytes per row and stops before address 0.
		for(int i=0; i<16 && madd > 0; i++, madd -= 64) {
			v = new DataMemVector();
			
			v.setLabel(String.format("  D[%05x]", madd).toUpperCase());
			v.setElement0(String.format(" %016x", dataMem[madd >> 3]).toUpperCase());
			v.setElement1(String.format(" %016x", dataMem[(madd+8)>>3]).toUpperCase());
			v.setElement2(String.format(" %016x", dataMem[(madd+16)>>3]).toUpperCase());
			v.setElement3(String.format(" %016x", dataMem[(madd+24)>>3]).toUpperCase());
			v.setElement4(String.format(" %016x", dataMem[(madd+32)>>3]).toUpperCase());
			v.setElement5(String.format(" %016x", dataMem[(madd+40)>>3]).toUpperCase());
			v.setElement6(String.format(" %016x", dataMem[(madd+48)>>3]).toUpperCase());
			v.setElement7(String.format(" %016x", dataMem[(madd+56)>>3]).toUpperCase());
						
			l.add(v);
		}
		
		return l;
	}	
	
	public String dumpRegFile() {		
		String s = "";
		String newline = "\n";

		s += String.format("X00-X07:  %016x  %016x  %016x  %016x  %016x  %016x  %016x  %016x", regFile[0], regFile[1], regFile[2], regFile[3], regFile[4], regFile[5], regFile[6], regFile[7]) + newline;
		s += String.format("X08-X15:  %016x  %016x  %016x  %016x  %016x  %016x  %016x  %016x", regFile[8], regFile[9], regFile[10], regFile[11], regFile[12], regFile[13], regFile[14], regFile[15]) + newline;
		s += String.format("X16-X23:  %016x  %016x  %016x  %016x  %016x  %016x  %016x  %016x", regFile[16], regFile[17], regFile[18], regFile[19], regFile[20], regFile[21], regFile[22], regFile[23]) + newline;
		s += String.format("X24-X31:  %016x  %016x  %016x  %016x  %016x  %016x  %016x  %016x", regFile[24], regFile[25], regFile[26], regFile[27], regFile[28], regFile[29], regFile[30], regFile[31]) + newline;
		s += String.format("     PC:  %016x  NZVC              %1d%1d%1d%1d                                SP                FP                LR", pc.get(), flagN ? 1 :0, flagZ ? 1 : 0, flagV ? 1 : 0, flagC ? 1 : 0) + newline;
		s += String.format("F00-F07:  %016x  %016x  %016x  %016x  %016x  %016x  %016x  %016x", regFile[32], regFile[33], regFile[34], regFile[35], regFile[36], regFile[37], regFile[38], regFile[39]) + newline;
		s += String.format("F08-F15:  %016x  %016x  %016x  %016x  %016x  %016x  %016x  %016x", regFile[40], regFile[41], regFile[42], regFile[43], regFile[44], regFile[45], regFile[46], regFile[47]) + newline;
		s += String.format("F16-F23:  %016x  %016x  %016x  %016x  %016x  %016x  %016x  %016x", regFile[48], regFile[49], regFile[50], regFile[51], regFile[52], regFile[53], regFile[54], regFile[55]) + newline;
		s += String.format("F24-F31:  %016x  %016x  %016x  %016x  %016x  %016x  %016x  %016x", regFile[56], regFile[57], regFile[58], regFile[59], regFile[60], regFile[61], regFile[62], regFile[63]) + newline;
		
		return s.toUpperCase();
	}
	
	public String dumpDataMem(int address) {		
		String s = "";
		String newline = "\n";
		int madd = (address >> 6) << 6; // Align the address for the 16 rows by 64B (8 dwords)
				
		for(int i=0; i<16; i++) {
			s += String.format("D[%05x]:", madd);
			for(int j=0; j<8 && madd < DATAMEMSIZE; j++, madd += 8) {				
				s += String.format("  %016x", dataMem[madd >> 3]);
			}
			s += newline;
		}
		
		return s.toUpperCase();
	}
	
	public String dumpStack(int address) {		
		String s = "";
		String newline = "\n";
		int madd = (address >> 6) << 6; // Align the address for the 16 rows by 64B (8 dwords)
				
		for(int i=0; i<16; i++) {
			s += String.format("D[%05x]:", madd);
			for(int j=0; j<8 && madd > 0; j++, madd += 8) {				
				s += String.format("  %016x", dataMem[madd >> 3]);
			}
			s += newline;
			// The inner loop advanced madd by 64, so subtracting 128 lands on the row below the
			// one just printed. For example, 0x200 goes to 0x240, then to 0x1C0.
			madd -= 128;
		}
		
		return s.toUpperCase();
	}
	
	public void addBreakpoint(int breakpoint) throws ProgramMemoryOutOfRangeException {
		// Only lines up to and including the terminating STOP can hold a breakpoint.
		if (breakpoint >= linecount)
			throw new ProgramMemoryOutOfRangeException(breakpoint);
		
		breakpoints.add(breakpoint);
		
		progMem[breakpoint].setBreakpoint();
	}

	public void clearBreakpoint(int breakpoint) throws ProgramMemoryOutOfRangeException {
		if (breakpoint >= linecount)
			throw new ProgramMemoryOutOfRangeException(breakpoint);
		
		breakpoints.remove(breakpoint);
		
		progMem[breakpoint].clearBreakpoint();
	}

	public void clearBreakpoints() {
		breakpoints = new TreeSet<Integer>();
		
		for (int i=0; i < linecount; i++) {
			progMem[i].clearBreakpoint();
		}
	}
	
	// Return the ArrayList containing line numbers of &nop to add, in descending order
	public ArrayList<Integer> getNopToAddList() {		
		// The list is sorted in place, so the caller receives the same list object, now ordered
		// from highest line to lowest.
		Collections.sort(nopToAddList, Collections.reverseOrder());		
		
		return nopToAddList;
	}
	
	// Return the ArrayList containing line numbers of flushed instructions to replace, in ascending order
	public ArrayList<Integer> getInstToReplaceList() {		
		// The list is sorted in place in ascending order, and the same list object is returned.
		Collections.sort(instToReplaceList);		
		
		return instToReplaceList;
	}
}
