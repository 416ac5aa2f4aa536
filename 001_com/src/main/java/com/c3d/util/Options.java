package com.c3d.util;

import java.util.Vector;

/**
 * A program's command-line options: the flags -h (help) and -v (verbose), and
 * the parameters that the program's parts declare, each given as
 * "-name value" and otherwise taking its default.
 */
public class Options {
	private String programName_;
	private String[] args_;
	private Vector names_ = new Vector();
	private Vector descriptions_ = new Vector();
	private Vector values_ = new Vector();
	private String errors_ = "";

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

	private boolean hasFlag(String flag) {
		for (int i = 0; i < args_.length; i++)
			if (args_[i].equals(flag))
				return true;
		return false;
	}

	/**
	 * Declares an integer parameter and returns its value: the one given as
	 * "-name value", or the default.
	 */
	public int intParam(String name, int defaultValue, String description) {
		int value = defaultValue;
		for (int i = 0; i < args_.length; i++) {
			if (!args_[i].equals("-" + name))
				continue;
			if (i + 1 >= args_.length)
				errors_ += "-" + name + " needs a value\n";
			else
				try {
					value = Integer.parseInt(args_[i + 1]);
				} catch (NumberFormatException e) {
					errors_ += "-" + name + ": not an integer: " + args_[i + 1] + "\n";
				}
		}
		names_.addElement(name);
		descriptions_.addElement(description + " (default " + defaultValue + ")");
		values_.addElement(String.valueOf(value));
		return value;
	}

	public String printUsage() {
		StringBuffer s = new StringBuffer("Usage: " + programName_ + " [options]\n");
		s.append("  -h  print this help\n");
		s.append("  -v  verbose: print the setup\n");
		for (int i = 0; i < names_.size(); i++)
			s.append("  -" + names_.elementAt(i) + " <int>  " + descriptions_.elementAt(i) + "\n");
		return s.toString();
	}

	public String printSetup() {
		StringBuffer s = new StringBuffer(programName_ + " setup:\n");
		for (int i = 0; i < names_.size(); i++)
			s.append("  " + names_.elementAt(i) + " = " + values_.elementAt(i) + "\n");
		return s.toString();
	}

	/**
	 * @return "" or the errors: unknown options and values that do not parse
	 */
	public String validateParams() {
		String errors = errors_;
		for (int i = 0; i < args_.length; i++) {
			String a = args_[i];
			if (a.equals("-h") || a.equals("-v"))
				continue;
			if (a.startsWith("-") && names_.contains(a.substring(1))) {
				i++;
				continue;
			}
			errors += "unknown option: " + a + "\n";
		}
		return errors;
	}
}
