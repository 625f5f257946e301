/*
 * Stand-in for the AWS SDK's DynamoDB scan result.
 */
package com.amazonaws.services.dynamodbv2.model;

import java.util.List;
import java.util.Map;

/**
 * No paging key, unlike the SDK's result.
 */
public class ScanResult {

    private final List<Map<String, AttributeValue>> items;

    public ScanResult(List<Map<String, AttributeValue>> items) {
        this.items = items;
    }

    public Integer getCount() {
        return items.size();
    }

    public List<Map<String, AttributeValue>> getItems() {
        return items;
    }
}
