/*
 * Empty class with no fields or behaviour beyond its constructor.
 */
package com.valdavan.wirelesskus3;

class Placeholder {
	Placeholder() {
	}
}
