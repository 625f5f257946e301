/*
 * Stand-in for the AWS SDK's DynamoDB scan request.
 */
package com.amazonaws.services.dynamodbv2.model;

import java.util.Map;

/**
 * Only table, filter and values; the SDK's request also takes a limit and a paging start key.
 */
public class ScanRequest {

    private String tableName;
    private String filterExpression;
    private Map<String, AttributeValue> expressionAttributeValues;

    public ScanRequest withTableName(String tableName) {
        this.tableName = tableName;
        return this;
    }

    public ScanRequest withFilterExpression(String filterExpression) {
        this.filterExpression = filterExpression;
        return this;
    }

    public ScanRequest withExpressionAttributeValues(Map<String, AttributeValue> values) {
        this.expressionAttributeValues = values;
        return this;
    }

    public String getTableName() {
        return tableName;
    }

    public String getFilterExpression() {
        return filterExpression;
    }

    public Map<String, AttributeValue> getExpressionAttributeValues() {
        return expressionAttributeValues;
    }
}
