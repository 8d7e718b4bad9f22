package calculator;

/**
 * Kalkulator blagajne (calculator_layout): klasičen kalkulator s čakajočo operacijo in spominom.
 * Operacija je napis pritisnjenega gumba: + - * / = C +/- MC M+ M- MR.
 */
public class CalculatorBrain {
	private double mOperand = 0; // trenutni operand in rezultat
	private double mWaitingOperand = 0; // levi operand čakajoče operacije
	private String mWaitingOperator = ""; // čakajoča operacija
	private double mCalculatorMemory = 0; // spomin (MC, M+, M-, MR)

	public void setOperand(double operand) {
		mOperand = operand;
	}

	public double getResult() {
		return mOperand;
	}

	public void performOperation(String operator) {
		if (operator.equals("C")) {
			mOperand = 0;
			mWaitingOperand = 0;
			mWaitingOperator = "";
		} else if (operator.equals("MC")) {
			mCalculatorMemory = 0;
		} else if (operator.equals("M+")) {
			mCalculatorMemory = mCalculatorMemory + mOperand;
		} else if (operator.equals("M-")) {
			mCalculatorMemory = mCalculatorMemory - mOperand;
		} else if (operator.equals("MR")) {
			mOperand = mCalculatorMemory;
		} else if (operator.equals("+/-")) {
			mOperand = -mOperand;
		} else {
			// + - * / =: izvede čakajočo operacijo, nato počaka nova
			performWaitingOperation();
			mWaitingOperator = operator;
			mWaitingOperand = mOperand;
		}
	}

	private void performWaitingOperation() {
		if (mWaitingOperator.equals("+")) {
			mOperand = mWaitingOperand + mOperand;
		} else if (mWaitingOperator.equals("-")) {
			mOperand = mWaitingOperand - mOperand;
		} else if (mWaitingOperator.equals("*")) {
			mOperand = mWaitingOperand * mOperand;
		} else if (mWaitingOperator.equals("/")) {
			if (mOperand != 0) // deljenje z 0 pusti operand
				mOperand = mWaitingOperand / mOperand;
		}
	}
}
