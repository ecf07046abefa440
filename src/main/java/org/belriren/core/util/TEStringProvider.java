package org.belriren.core.util;

/**
 * Source of the engine's strings, read by message id (for example the grace note names).
 */
public interface TEStringProvider
{
	String GetTEString(int id);
}
