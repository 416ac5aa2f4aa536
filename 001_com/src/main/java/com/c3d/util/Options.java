/*
 * Holds the program name and raw arguments and answers flag queries by scanning the whole argument
 * array, so a flag counts wherever it appears and however often.
 */
package com.c3d.util;

/**
 * A program's command-line options: the flags -h (help) and -v (verbose).
 */
public class Options {
	private String programName_;
	private String[] args_;

	public Options(String programName, String[] args) {
		programName_ = programName;
		args_ = args;
	}

	public boolean help() {
		return hasFlag("-h");
	}

	public boolean verbose() {
		return hasFlag("-v");
	}

	/**
	 * Exact, case-sensitive match; "-hv" matches neither flag.
	 */
	private boolean hasFlag(String flag) {
		for (int i = 0; i < args_.length; i++)
			if (args_[i].equals(flag))
				return true;
		return false;
	}

	public String printUsage() {
		StringBuffer s = new StringBuffer("Usage: " + programName_ + " [options]\n");
		s.append("  -h  print this help\n");
		s.append("  -v  verbose: print the setup\n");
		return s.toString();
	}

	/**
	 * Only the program name, since there are no settings to show.
	 */
	public String printSetup() {
		return programName_ + " setup:\n";
	}

	/**
	 * @return "" or the errors: unknown options
	 */
	public String validateParams() {
		// Empty when every argument is -h or -v, or when there are none.
		String errors = "";
		for (int i = 0; i < args_.length; i++) {
			String a = args_[i];
			if (a.equals("-h") || a.equals("-v"))
				continue;
			// One line for each unknown argument, repeats included.
			errors += "unknown option: " + a + "\n";
		}
		return errors;
	}
}
