package com.wellebex.mobile.rsautil;

/**
 * Encrypts a password before it is submitted. Implementations are loaded by class name from the
 * loginpwdrsa/tradepwdrsa settings and need a public (String modulusHex, String exponentHex)
 * constructor.
 */
public interface RSAInterface {
	String encrypt(String msg);
}
