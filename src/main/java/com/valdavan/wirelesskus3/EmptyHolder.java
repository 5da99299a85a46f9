/*
 * Declares a class with no fields, constructors or methods.
 */
package com.valdavan.wirelesskus3;

class EmptyHolder {
}
