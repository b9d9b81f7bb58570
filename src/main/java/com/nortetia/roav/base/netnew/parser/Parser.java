/*
 * Turns response text into an object of the requested class.
 */
package com.nortetia.roav.base.netnew.parser;

public interface Parser {

    <T> T parse(String data , Class<T> tClass);
}
