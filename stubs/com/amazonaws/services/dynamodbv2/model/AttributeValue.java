/*
 * Stand-in for the AWS SDK's DynamoDB attribute value: a number or a string, kept as text.
 */
package com.amazonaws.services.dynamodbv2.model;

import java.util.Objects;

/**
 * Only N and S; the SDK's value also carries lists, maps and booleans.
 */
public class AttributeValue {

    private String n;
    private String s;

    public AttributeValue withN(String n) {
        this.n = n;
        return this;
    }

    public AttributeValue withS(String s) {
        this.s = s;
        return this;
    }

    public String getN() {
        return n;
    }

    public String getS() {
        return s;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof AttributeValue)) {
            return false;
        }
        AttributeValue value = (AttributeValue) other;
        return Objects.equals(n, value.n) && Objects.equals(s, value.s);
    }

    @Override
    public int hashCode() {
        return Objects.hash(n, s);
    }
}
