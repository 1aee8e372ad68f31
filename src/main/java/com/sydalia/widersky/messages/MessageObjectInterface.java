/*
 * Common type for message objects such as From_To, with toString declared as part of the contract.
 */
package com.sydalia.widersky.messages;

public interface MessageObjectInterface{
	public String toString();
}
