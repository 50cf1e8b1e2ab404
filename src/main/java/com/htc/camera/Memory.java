package com.htc.camera;

/**
 * Raw native memory addressed by long values; every block from allocate or reallocate must be
 * given to free exactly once, and addresses are not tracked here.
 */
public final class Memory
{

	/**
	 * Allocate a block of memory with specified size.
	 * */
	public native static long allocate(int size);

	/**
	 * Reallocate a block of memory with specified size.
	 * */
	public native static long reallocate(long address, int size);

	/**
	 * Free specified block of memory.
	 * */
	public native static void free(long address);

	/**
	 * Copy data between an allocated block of memory and a byte array.
	 * */
	public native static void copy(long address, byte[] javaArray, int size, int offset);

	/**
	 * Copy data between an allocated block of memory and an int array.
	 * */
	public native static void copy(long address, int[] javaArray, int size, int offset);

	/**
	 * Copy data between a byte array and an allocated block of memory.
	 * */
	public native static void copy(byte[] javaArray, long address, int size, int offset);

	/**
	 * Copy data between an int array and an allocated block of memory.
	 * */
	public native static void copy(int[] javaArray, long address, int size, int offset);

}
