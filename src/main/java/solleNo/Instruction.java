/*
 * Turns one tokenized assembly line into numeric instruction fields held in JavaFX properties.
 * setFields stores and removes the mnemonic from the token list, then calls parseOpcode, which
 * maps the mnemonic to op, cond, opx and a format number. It then calls parseFields, which uses
 * that format to check the argument count and fill rA, rB, rC, offset, shamt or target. Register
 * and constant tokens go through getValidRegNum and getValidConstant, and the class limits bound
 * their values. The order matters because parseOpcode reads the stored opcode and parseFields
 * reads the format it set; the declared exceptions carry toString() of the partly filled
 * instruction.
 */
package solleNo;

import java.util.ArrayList;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class Instruction {

	/** Instruction Fields */
	private SimpleStringProperty opcode;
	/**
	 * Operation code chosen by parseOpcode; several mnemonics share one value and differ only in
	 * cond or opx, e.g. every B.cond branch uses 84.
	 */
	private SimpleIntegerProperty op;
	/**
	 * Extra operation code that separates mnemonics sharing op, e.g. SDIV 2 and UDIV 3 under op
	 * 1238, or the float operations under op 241 and 243.
	 */
	private SimpleIntegerProperty opx;
	/**
	 * Condition code, set to a nonzero value only by the B.cond branches (B.EQ is 0), e.g. B.NE 1
	 * and B.GE 10.
	 */
	private SimpleIntegerProperty cond;
	/**
	 * Argument layout number from parseOpcode (0 to 18); parseFields switches on it to decide how
	 * many tokens are needed and where each goes.
	 */
	private SimpleIntegerProperty format;
	/**
	 * Register numbers: integer registers are 0 to 31, single and double floating point registers
	 * are stored as 32 to 63.
	 */
	private SimpleIntegerProperty rA;
	private SimpleIntegerProperty rB;
	private SimpleIntegerProperty rC;
	/**
	 * A long because constants are parsed with Long.parseLong; format 6 only passes its constant
	 * through here before it moves to shamt.
	 */
	private SimpleLongProperty offset;
	private SimpleIntegerProperty shamt;
	/**
	 * Raw label text for branch formats; it is stored as written and is not resolved to an address
	 * here.
	 */
	private SimpleStringProperty target;

	/** Range limits for instruction field values */
	final static int MAXNUMSHIFT = 64;
	/**
	 * Exclusive bound for formats 3, 11 and 12, whose offsets are accepted only from -255 to 255.
	 */
	final static int MAXOFFSET = 256;
	/**
	 * Exclusive upper bound for format 4 and 16 immediates, which must lie in 0 to 4095.
	 */
	final static int MAXIMMED = 4096;
	/**
	 * Exclusive upper bound for the format 7 immediate, which must lie in 0 to 65535.
	 */
	final static int MAXHALFWORD = 65536;

	/**
	 * Instruction Constructor sets default opcode to NOP
	 */
	Instruction() {
		// These defaults match the NOP branch of parseOpcode (op 1, format 0), so a fresh object
		// is a valid NOP before setFields runs.
		this.opcode = new SimpleStringProperty("NOP");
		this.op = new SimpleIntegerProperty(1);
		this.opx = new SimpleIntegerProperty(0);
		this.cond = new SimpleIntegerProperty(0);
		this.format = new SimpleIntegerProperty(0);
		// Register fields start at 31, the number getValidRegNum gives XZR, so formats that never
		// set a register leave them there on a fresh object, e.g. B keeps all three at 31.
		this.rC = new SimpleIntegerProperty(31);
		this.rA = new SimpleIntegerProperty(31);
		this.rB = new SimpleIntegerProperty(31);
		this.offset = new SimpleLongProperty(0);
		this.shamt = new SimpleIntegerProperty(0);
		// Empty until a branch-style format (1, 2 or 18) stores a label.
		this.target = new SimpleStringProperty("");
	}

	/**
	 * Parse per instruction
	 * 
	 * @param ops
	 * @throws IllegalOpcodeException
	 * @throws IncorrectArgumentCountException
	 * @throws InvalidRegisterException
	 * @throws InvalidConstantException
	 * @throws OffsetOutOfRangeException
	 * @throws ShamtOutOfRangeException
	 */
	public void setFields(ArrayList<String> ops) throws IllegalOpcodeException, IncorrectArgumentCountException,
			InvalidRegisterException, InvalidConstantException, OffsetOutOfRangeException, ShamtOutOfRangeException {

		// Set the opcode property
		this.opcode.set(ops.get(0));
		// Remove the opcode from the arguments list
		ops.remove(0);
		// Set the value of opcode, cond, opx, and op per instruction
		parseOpcode(this.opcode);
		// Assign the arguments for an opcode
		parseFields(this.opcode, this.format, ops);
	}

	// Helper parse for setFields above
	// This method is responsible for setting op, cond, opx, and format, given
	// an opcode
	private void parseOpcode(SimpleStringProperty opcode) throws IllegalOpcodeException {
		/*
		 * Below, find the correct instruction, set the op, cond,
		 * and opx and format per instruction
		 */
		// 0-format instructions
		if (this.getOpcode().compareTo("STOP") == 0) {
			// Each test is an exact, case-sensitive match through compareTo == 0, so "stop" or
			// "add" falls through to the illegal-opcode branch.
			this.op.set(0);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(0);
		} else if (this.getOpcode().compareTo("NOP") == 0) {
			this.op.set(1);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(0);
		} else if (this.getOpcode().compareTo("PUTCHAR") == 0) {
			this.op.set(2);
			this.cond.set(0);
			this.opx.set(0);
			// Format 8 means one integer register, which parseFields puts in rC.
			this.format.set(8);
		} else if (this.getOpcode().compareTo("PUTINT") == 0) {
			this.op.set(3);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(8);
		} else if (this.getOpcode().compareTo("B") == 0) {
			this.op.set(5);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(1);
		} else if (this.getOpcode().compareTo("BL") == 0) {
			this.op.set(37);
			this.cond.set(0);
			this.opx.set(0);
			// Format 18 is kept apart from format 1 so that parseFields also sets rC to 30 besides
			// the label.
			this.format.set(18);
		} else if (this.getOpcode().compareTo("BR") == 0) {
			// BR shares format 8 with PUTCHAR and PUTINT, so its single register also lands in rC.
			this.op.set(1712);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(8);
		} else if (this.getOpcode().compareTo("B.EQ") == 0) {
			// Every conditional branch uses op 84 with format 1; only cond tells them apart.
			this.op.set(84);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.NE") == 0) {
			this.op.set(84);
			this.cond.set(1);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.LT") == 0) {
			this.op.set(84);
			this.cond.set(11);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.LE") == 0) {
			this.op.set(84);
			this.cond.set(13);
			this.opx.set(0);
			this.format.set(1);
		} else if (this.getOpcode().compareTo("B.GT") == 0) {
			this.op.set(84);
			this.cond.set(12);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.GE") == 0) {
			this.op.set(84);
			this.cond.set(10);
			this.opx.set(0);
			this.format.set(1);
		} else if ((this.getOpcode().compareTo("B.LO") == 0 || this.getOpcode().compareTo("B.CC") == 0)) {
			// B.LO and B.CC are two names for the same encoding, cond 3.
			this.op.set(84);
			this.cond.set(3);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.LS") == 0) {
			this.op.set(84);
			this.cond.set(9);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.HI") == 0) {
			this.op.set(84);
			this.cond.set(8);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.HS") == 0 || this.getOpcode().compareTo("B.CS") == 0) {
			this.op.set(84);
			// B.HS and B.CS likewise share cond 2.
			this.cond.set(2);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.MI") == 0) {
			this.op.set(84);
			this.cond.set(4);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.PL") == 0) {
			this.op.set(84);
			this.cond.set(5);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.VS") == 0) {
			this.op.set(84);
			this.cond.set(6);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("B.VC") == 0) {
			this.op.set(84);
			this.cond.set(7);
			this.opx.set(0);
			this.format.set(1);

		} else if (this.getOpcode().compareTo("CBZ") == 0) {
			// Format 2 takes a register and a label; CBZ and CBNZ differ only by op, 180 or 181.
			this.op.set(180);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(2);

		} else if (this.getOpcode().compareTo("CBNZ") == 0) {
			this.op.set(181);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(2);

		} else if (this.getOpcode().compareTo("STURB") == 0) {
			// Format 3 is register, register, signed offset; all the integer loads and stores here
			// share it and differ only in op.
			this.op.set(448);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(3);

		} else if (this.getOpcode().compareTo("LDURB") == 0) {
			this.op.set(450);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(3);

		} else if (this.getOpcode().compareTo("STURH") == 0) {
			this.op.set(960);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(3);

		} else if (this.getOpcode().compareTo("LDURH") == 0) {
			this.op.set(962);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(3);

		} else if (this.getOpcode().compareTo("STURW") == 0) {
			this.op.set(1472);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(3);

		} else if (this.getOpcode().compareTo("LDURSW") == 0) {
			this.op.set(1476);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(3);

		} else if (this.getOpcode().compareTo("STXR") == 0) {
			// STXR uses format 5, so its third argument must be a register, while LDXR uses format
			// 3 and takes an offset.
			this.op.set(1600);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("LDXR") == 0) {
			this.op.set(1602);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(3);

		} else if (this.getOpcode().compareTo("STUR") == 0) {
			this.op.set(1984);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(3);

		} else if (this.getOpcode().compareTo("LDUR") == 0) {
			this.op.set(1986);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(3);

		} else if (this.getOpcode().compareTo("AND") == 0) {
			this.op.set(1104);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("ADD") == 0) {
			this.op.set(1112);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("ORR") == 0) {
			this.op.set(1360);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("EOR") == 0) {
			this.op.set(1616);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("SUB") == 0) {
			this.op.set(1624);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("ORRI") == 0) {
			// Format 4 immediate forms take two registers and a constant in 0 to 4095.
			this.op.set(356);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(4);

		} else if (this.getOpcode().compareTo("EORI") == 0) {
			this.op.set(420);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(4);

		} else if (this.getOpcode().compareTo("ADDI") == 0) {
			this.op.set(580);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(4);

		} else if (this.getOpcode().compareTo("ANDI") == 0) {
			this.op.set(584);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(4);

		} else if (this.getOpcode().compareTo("SUBI") == 0) {
			this.op.set(836);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(4);

		} else if (this.getOpcode().compareTo("ADDS") == 0) {
			this.op.set(1368);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("ANDS") == 0) {
			this.op.set(1872);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("SUBS") == 0) {
			this.op.set(1880);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("ADDIS") == 0) {
			this.op.set(708);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(4);

		} else if (this.getOpcode().compareTo("SUBIS") == 0) {
			this.op.set(964);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(4);

		} else if (this.getOpcode().compareTo("ANDIS") == 0) {
			this.op.set(968);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(4);

		} else if (this.getOpcode().compareTo("LSR") == 0) {
			// Format 6 shifts take two registers and a shift amount that ends up in shamt.
			this.op.set(1690);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(6);

		} else if (this.getOpcode().compareTo("LSL") == 0) {
			this.op.set(1691);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(6);

		} else if (this.getOpcode().compareTo("MOVZ") == 0) {
			// Format 7 is the four-token move-wide form: register, 16-bit constant, LSL and a
			// shift of 0, 16, 32 or 48.
			this.op.set(421);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(7);

		} else if (this.getOpcode().compareTo("MOVK") == 0) {
			this.op.set(485);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(7);

		} else if (this.getOpcode().compareTo("MUL") == 0) {
			this.op.set(1240);
			this.cond.set(0);
			// MUL is the only format 5 mnemonic here with opx set to 31.
			this.opx.set(31);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("UMULH") == 0) {
			this.op.set(1246);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("SMULH") == 0) {
			this.op.set(1242);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("SDIV") == 0) {
			// SDIV and UDIV share op 1238; opx 2 or 3 picks signed or unsigned.
			this.op.set(1238);
			this.cond.set(0);
			this.opx.set(2);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("UDIV") == 0) {
			this.op.set(1238);
			this.cond.set(0);
			this.opx.set(3);
			this.format.set(5);

		} else if (this.getOpcode().compareTo("FADDS") == 0) {
			// Single precision float arithmetic uses op 241 and format 9; opx picks the operation
			// (add 10, sub 14, mul 2, div 6), and the double forms reuse these opx values under op
			// 243.
			this.op.set(241);
			this.cond.set(0);
			this.opx.set(10);
			this.format.set(9);

		} else if (this.getOpcode().compareTo("FSUBS") == 0) {
			this.op.set(241);
			this.cond.set(0);
			this.opx.set(14);
			this.format.set(9);

		} else if (this.getOpcode().compareTo("FCMPS") == 0) {
			this.op.set(241);
			this.cond.set(0);
			this.opx.set(8);
			// FCMPS gets its own format 13 because it takes only two single precision registers.
			this.format.set(13);

		} else if (this.getOpcode().compareTo("FMULS") == 0) {
			this.op.set(241);
			this.cond.set(0);
			this.opx.set(2);
			this.format.set(9);

		} else if (this.getOpcode().compareTo("FDIVS") == 0) {
			this.op.set(241);
			this.cond.set(0);
			this.opx.set(6);
			this.format.set(9);

		} else if (this.getOpcode().compareTo("LDURS") == 0) {
			// Format 11 is a float load or store: single precision data register, integer base
			// register, offset.
			this.op.set(1506);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(11);

		} else if (this.getOpcode().compareTo("STURS") == 0) {
			this.op.set(1504);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(11);

		} else if (this.getOpcode().compareTo("FADDD") == 0) {
			this.op.set(243);
			this.cond.set(0);
			this.opx.set(10);
			this.format.set(10);

		} else if (this.getOpcode().compareTo("FSUBD") == 0) {
			this.op.set(243);
			this.cond.set(0);
			this.opx.set(14);
			this.format.set(10);

		} else if (this.getOpcode().compareTo("FCMPD") == 0) {
			this.op.set(243);
			this.cond.set(0);
			this.opx.set(8);
			this.format.set(14);

		} else if (this.getOpcode().compareTo("FMULD") == 0) {
			this.op.set(243);
			this.cond.set(0);
			this.opx.set(2);
			this.format.set(10);

		} else if (this.getOpcode().compareTo("FDIVD") == 0) {
			this.op.set(243);
			this.cond.set(0);
			this.opx.set(6);
			this.format.set(10);

		} else if (this.getOpcode().compareTo("LDURD") == 0) {
			// Format 12 is the double precision counterpart of format 11.
			this.op.set(2018);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(12);

		} else if (this.getOpcode().compareTo("STURD") == 0) {
			this.op.set(2016);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(12);

		} else if (this.getOpcode().compareTo("CMP") == 0) {
			// CMP reuses SUBS's op 1880; format 15 makes parseFields put 31 in rC.
			this.op.set(1880);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(15);

		} else if (this.getOpcode().compareTo("CMPI") == 0) {
			// CMPI reuses SUBIS's op 964; format 16 makes parseFields put 31 in rC.
			this.op.set(964);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(16);

		} else if (this.getOpcode().compareTo("MOV") == 0) {
			// MOV reuses ADD's op 1112; format 17 makes parseFields put 31 in rB.
			this.op.set(1112);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(17);

		} else if (this.getOpcode().compareTo("LDA") == 0) {
			// LDA uses format 2, so like CBZ it takes a register in rC and a label in target.
			this.op.set(581);
			this.cond.set(0);
			this.opx.set(0);
			this.format.set(2);

		} else {
			// No field is assigned on this path, so op, cond, opx and format keep their values
			// from the constructor or an earlier call, and the exception text shows those.
			System.err.printf("Illegal Opcode = %s\n", this.getOpcode());
			throw new IllegalOpcodeException(this.getOpcode(), this.toString());
		}

	}

	// Helper parse for setFields above
	// This method is responsible for setting rA, rB, rC, offset, and shamt
	private void parseFields(SimpleStringProperty opcode, SimpleIntegerProperty format, ArrayList<String> opsList)
			throws InvalidRegisterException, InvalidConstantException, IncorrectArgumentCountException,
			IllegalOpcodeException, OffsetOutOfRangeException, ShamtOutOfRangeException {

		/**
		 * At most four arguments follow the opcode; missing ones stay empty
		 */
		String arg1 = "";
		String arg2 = "";
		String arg3 = "";
		String arg4 = "";
		// Tokens are copied by position only; the count check in each case below comes before any
		// of them is parsed, so the empty placeholders are never used.
		if (opsList.size() > 0) {
			arg1 = opsList.get(0);
		}
		if (opsList.size() > 1) {
			arg2 = opsList.get(1);
		}
		if (opsList.size() > 2) {
			arg3 = opsList.get(2);
		}
		if (opsList.size() > 3) {
			arg4 = opsList.get(3);
		}
		/**
		 * Set the fields of the instruction object given the set format
		 */
		switch (this.getFormat()) {
		// Format 0 (STOP, NOP) must have no arguments at all.
		case 0: // Format 0 does not take any args.
			if (opsList.size() > 0)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());
			break;
		case 13: // Compare float
			// rA and rB are valid single precision fp registers
			if (opsList.size() != 2)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());

			// S registers come back as 32 to 63, e.g. "FCMPS S1, S2" gives rA 33 and rB 34.
			rA.set(getValidRegNum(arg1, NumberType.SPFLOATINGPOINT));
			rB.set(getValidRegNum(arg2, NumberType.SPFLOATINGPOINT));
			break;
		case 14: // Compare double
			// rA and rB are valid double precision fp registers
			if (opsList.size() != 2)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());

			rA.set(getValidRegNum(arg1, NumberType.DPFLOATINGPOINT));
			rB.set(getValidRegNum(arg2, NumberType.DPFLOATINGPOINT));
			break;
		case 15: // compare integer
			// two registers -- rC is always 31
			if (opsList.size() != 2)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());

			// Format 15 needs exactly two integer registers.
			rA.set(getValidRegNum(arg1, NumberType.INTEGER));
			rB.set(getValidRegNum(arg2, NumberType.INTEGER));
			// 31 is the number getValidRegNum gives XZR.
			rC.set(31);
			break;
		case 16: // compare immediate
			// rA is a register -- rC is always 31
			if (opsList.size() != 2)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());

			rA.set(getValidRegNum(arg1, NumberType.INTEGER));
			// A CMPI constant must lie in 0 to 4095: "#0XFFF" (4095) passes, "#4096" or "#-1"
			// throws.
			offset.set(getValidConstant(arg2));
			if (this.getOffset() >= MAXIMMED || this.getOffset() < 0)
				throw new OffsetOutOfRangeException(this.getOffset(), this.toString());

			rC.set(31);
			break;
		case 17: // move
			// rC -- rA -- rB is always 31
			if (opsList.size() != 2)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());

			// The first token is the destination, stored in rC; the second is the source, stored
			// in rA.
			rC.set(getValidRegNum(arg1, NumberType.INTEGER));
			rA.set(getValidRegNum(arg2, NumberType.INTEGER));
			rB.set(31);
			break;
		// Label branches need exactly one token, e.g. "B.EQ loop" stores "loop" in target.
		case 1: // branch
			// target label
			if (opsList.size() != 1)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());

			this.target.set(arg1);
			break;
		case 8: // one register -- location of destination: 0-31
		case 18: // BL
			// Formats 8 and 18 both take exactly one token.
			if (opsList.size() != 1)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());

			// Format 8 (PUTCHAR, PUTINT, BR) reaches the last branch and parses its token as an
			// integer register into rC; BL stores the token as a label.
			if (this.getFormat() == 1)
				this.target.set(arg1);
			else if (this.getFormat() == 18) { // bl
				this.target.set(arg1);
				// 30 is the number getValidRegNum gives LR.
				rC.set(30); // stored in LR
			} else // br
				rC.set(getValidRegNum(arg1, NumberType.INTEGER));
			break;
		case 2: // cond branch
			// a register and a target label
			if (opsList.size() != 2)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());

			if (this.getFormat() == 2) { // cbz cbnz
				// CBZ, CBNZ and LDA all take an integer register in rC and a label in target.
				rC.set(getValidRegNum(arg1, NumberType.INTEGER));
				this.target.set(arg2);
			}
			break;
		case 3: // simple load store
		case 11: // f loads stores
		case 12: // d load store
		case 4: // dp (s)--> two registers and an immediate value of the range
				// 0-4095
		case 5: // simple dp (s)-> 3 register -- (rC |rA |rB)
		case 6: // shifts -- 2 register -- [rC |rA] and a shift amount
		case 9: // f arithmetic single
		case 10: // f arithmetic double -- 3 ops -- (rC | rA | rB)
			// All eight formats in this group take exactly three tokens, though each reads the
			// third one differently.
			if (opsList.size() != 3)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());

			// The first token's register type follows the format: single for 9 and 11, double for
			// 10 and 12, integer otherwise.
			if (this.getFormat() == 9 || this.getFormat() == 11)
				rC.set(getValidRegNum(arg1, NumberType.SPFLOATINGPOINT));
			else if (this.getFormat() == 10 || this.getFormat() == 12)
				rC.set(getValidRegNum(arg1, NumberType.DPFLOATINGPOINT));
			else
				rC.set(getValidRegNum(arg1, NumberType.INTEGER));

			// Formats 11 and 12 fall to the integer branch here, so "LDURS S1, X2, #8" gives rC 33
			// and rA 2.
			if (this.getFormat() == 9)
				rA.set(getValidRegNum(arg2, NumberType.SPFLOATINGPOINT));
			else if (this.getFormat() == 10)
				rA.set(getValidRegNum(arg2, NumberType.DPFLOATINGPOINT));
			else
				rA.set(getValidRegNum(arg2, NumberType.INTEGER));

			// Only formats 5, 9 and 10 take a third register; the rest parse the third token as a
			// constant.
			if (this.getFormat() == 5)
				rB.set(getValidRegNum(arg3, NumberType.INTEGER));
			else if (this.getFormat() == 9)
				rB.set(getValidRegNum(arg3, NumberType.SPFLOATINGPOINT));
			else if (this.getFormat() == 10)
				rB.set(getValidRegNum(arg3, NumberType.DPFLOATINGPOINT));
			else {
				// The constant goes into offset first for every remaining format; format 5 never
				// reaches this line.
				offset.set(getValidConstant(arg3));
				if (this.getFormat() == 3 || this.getFormat() == 11 || this.getFormat() == 12) {
					// Both bounds are exclusive, so -255 to 255 is accepted, e.g. "#-256" throws
					// and "#255" passes.
					if (this.getOffset() >= MAXOFFSET || this.getOffset() <= -1 * MAXOFFSET)
						throw new OffsetOutOfRangeException(this.getOffset(), this.toString());
				} else if (this.getFormat() == 4) {
					// Format 4 rejects negative immediates and anything from 4096 up.
					if (this.getOffset() >= MAXIMMED || this.getOffset() < 0)
						throw new OffsetOutOfRangeException(this.getOffset(), this.toString());
				} else if (this.getFormat() == 6) {
					// The parsed value moves from offset to shamt and offset is zeroed, so "LSL
					// X1, X2, #3" ends with shamt 3 and offset 0.
					shamt.set((int) this.getOffset());
					this.offset.set(0);
					// The check runs on the int value after the cast, and shift amounts must lie
					// in 0 to 63.
					if (this.getShamt() >= MAXNUMSHIFT || this.getShamt() < 0)
						throw new ShamtOutOfRangeException(this.getShamt(), this.toString());
				}
			}
			break;
		case 7: // move wide
			// rC, a 16-bit immediate, LSL and a shift amount of 0, 16, 32 or 48
			if (opsList.size() != 4)
				throw new IncorrectArgumentCountException(opsList.size(), this.toString());
			// Fields are set one by one, so a later failure leaves rC already changed in the
			// exception text.
			rC.set(getValidRegNum(arg1, NumberType.INTEGER));
			// The immediate must fit 16 bits, 0 to 65535.
			offset.set(getValidConstant(arg2));
			if (this.getOffset() >= MAXHALFWORD || this.getOffset() < 0)
				throw new OffsetOutOfRangeException(this.getOffset(), this.toString());

			// The third token must be exactly "LSL"; anything else is reported as an illegal
			// opcode.
			if (arg3.compareTo("LSL") != 0)
				throw new IllegalOpcodeException(arg3, this.toString());
			// For example "MOVK X3, #0X1234, LSL, #32" gives rC 3, offset 4660 and shamt 32.
			shamt.set((int) getValidConstant(arg4));
			if (this.getShamt() != 0 && this.getShamt() != 16 && this.getShamt() != 32 && this.getShamt() != 48)
				throw new ShamtOutOfRangeException(this.getShamt(), this.toString());
			break;
		}
	}
	

	// Helper method to ensure that the register name is valid and return its #
	/**
	 * From X0 to X31, or SP, FP, LR, and XZR, or S0-S31 and D0-D31. Check the
	 * args for each register and ensure valid
	 */
	private int getValidRegNum(String regStrName, NumberType ntype) throws InvalidRegisterException {
		// check for correct string for register name
		int regNum = -1;
		// The aliases SP, FP, LR and XZR are accepted only for integer registers; "SP" asked for
		// as single precision reaches the 'S' branch, where parsing "P" makes Integer.parseInt
		// throw NumberFormatException.
		if (regStrName.compareTo("SP") == 0 && ntype == NumberType.INTEGER)
			regNum = 28;
		else if (regStrName.compareTo("FP") == 0 && ntype == NumberType.INTEGER)
			regNum = 29;
		else if (regStrName.compareTo("LR") == 0 && ntype == NumberType.INTEGER)
			regNum = 30;
		else if (regStrName.compareTo("XZR") == 0 && ntype == NumberType.INTEGER)
			regNum = 31;
		// case for simple integer registers
		else {
			// Goes from X0 to X31 by getting the number after the X, # if valid
			if (regStrName.charAt(0) == 'X' && ntype == NumberType.INTEGER) {
				// "X12" gives 12; "X32" or "X-1" parse but fail the range check, and a non-numeric
				// suffix throws NumberFormatException from Integer.parseInt.
				String num = regStrName.substring(1);
				regNum = Integer.parseInt(num);
				if (regNum < 0 || regNum > 31)
					throw new InvalidRegisterException(regStrName, this.toString());
			}
			// Goes from S0 to S31 by getting the num after the 'S' # if valid
			else if (regStrName.charAt(0) == 'S' && ntype == NumberType.SPFLOATINGPOINT) {
				String num = regStrName.substring(1);
				// The 32 is added before the range check, so "S5" gives 37 and "S-1" gives 31,
				// which is rejected.
				regNum = Integer.parseInt(num) + 32;
				if (regNum < 32 || regNum > 63)
					throw new InvalidRegisterException(regStrName, this.toString());
			}
			// Goes from D0 to D31 by getting the num after the 'D' # if valid
			else if (regStrName.charAt(0) == 'D' && ntype == NumberType.DPFLOATINGPOINT) {
				String num = regStrName.substring(1);
				// D registers use the same 32 to 63 range as S registers, so "S5" and "D5" both
				// give 37; only the type the caller passes tells them apart.
				regNum = Integer.parseInt(num) + 32;
				if (regNum < 32 || regNum > 63)
					throw new InvalidRegisterException(regStrName, this.toString());
			} else {
				// Reached when the prefix does not fit the requested type, e.g. "D1" where an
				// integer register is expected.
				throw new InvalidRegisterException(regStrName, this.toString());
			}
		}
		// The initial -1 is never returned, since every path either assigns regNum or throws.
		return regNum;
	}

	// Helper method to ensure that the constant name is valid and return its #
	/** Check the constant argument for the '#' prefix and parse its value */
	private long getValidConstant(String constStrName) throws InvalidConstantException {
		// The initial -1 is never returned, since every path either assigns a parsed value or
		// throws.
		long constNum = -1;
		// check for illegal prefix
		if (constStrName.charAt(0) != '#')
			throw new InvalidConstantException(constStrName, this.toString());
		else if (constStrName.length() < 2)
			throw new InvalidConstantException(constStrName, this.toString());
		// "0X" after the '#' indicates a hex constant
		else if (constStrName.length() > 2 && constStrName.substring(1, 3).equals("0X")) {
			// Only an uppercase "0X" after '#' selects hex, e.g. "#0X1F" gives 31; "#0x1F" takes
			// the decimal branch and Long.parseLong throws NumberFormatException, as does "#0X"
			// with no digits.
			String num = constStrName.substring(3);
			constNum = Long.parseLong(num, 16);
		}
		// check for the decimal constant
		else {
			String num = constStrName.substring(1);
			// Long.parseLong accepts a leading sign, so "#-8" gives -8; the range checks in
			// parseFields decide whether a negative value is allowed.
			constNum = Long.parseLong(num);
		}
		return constNum;
	}

	// Accessor methods
	public String getOpcode() {
		// parseOpcode reads the mnemonic through this getter, which is why setFields must store
		// the opcode before calling it.
		return this.opcode.get();
	}

	public int getOp() {
		return this.op.get();
	}

	public int getCond() {
		return this.cond.get();
	}

	public int getOpx() {
		return this.opx.get();
	}

	public int getFormat() {
		// parseFields switches on this value, so it is only meaningful after parseOpcode has run.
		return this.format.get();
	}

	public int getRC() {
		return this.rC.get();
	}

	public int getRA() {
		return this.rA.get();
	}

	public int getRB() {
		return this.rB.get();
	}

	public long getOffset() {
		// Returns a long; the format 6 path casts it to int before storing it in shamt.
		return this.offset.get();
	}

	public int getShamt() {
		return this.shamt.get();
	}

	public String getTarget() {
		return this.target.get();
	}

	// Property access methods

	public StringProperty opcodeProperty() {
		// Each property method returns the live property object, so JavaFX bindings or listeners
		// see every later setFields update.
		return opcode;
	}

	public IntegerProperty opProperty() {
		return op;
	}

	public IntegerProperty opxProperty() {
		return opx;
	}

	public IntegerProperty condProperty() {
		return cond;
	}

	public IntegerProperty formatProperty() {
		return format;
	}

	public IntegerProperty rCProperty() {
		return rC;
	}

	public IntegerProperty rAProperty() {
		return rA;
	}

	public IntegerProperty rBProperty() {
		return rB;
	}

	public LongProperty offsetProperty() {
		return offset;
	}

	public IntegerProperty shamtProperty() {
		return shamt;
	}

	public StringProperty targetProperty() {
		return target;
	}

	/**
	 * Every exception in this class is given this string, so it shows whatever fields were set
	 * before the failure. The offset prints as 16 hex digits, so -8 appears as fffffffffffffff8,
	 * and [Rd], [Rn], [Rm] label rC, rA and rB.
	 */
	@Override
	public String toString() {
		// Define the instruction string to be
		// op, opx, cond, format, opcode, rC, rA, rB, offset, shamt, target

		return String.format("%4d %4d %2d %2d %8s  [Rd] %2d  [Rn] %2d  [Rm] %2d  [offset] %16x  [shamt] %2d  [target]  %12s",
				this.getOp(), this.getOpx(), this.getCond(), this.getFormat(), this.getOpcode(), this.getRC(), this.getRA(),
				this.getRB(), this.getOffset(), this.getShamt(), this.getTarget());

	}
}
