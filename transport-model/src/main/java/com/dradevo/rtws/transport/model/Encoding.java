/*
 * Names three encoding options: none, Base16 and Base64.
 */
package com.dradevo.rtws.transport.model;

public enum Encoding {

    None,
    Base16,
    Base64

}
