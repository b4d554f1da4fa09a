package com.stericson.RootTools.exceptions;

/**
 * Stand-in for RootTools' exception for a refused su request. The stand-in shell never throws it.
 */
public class RootDeniedException extends Exception {
}
