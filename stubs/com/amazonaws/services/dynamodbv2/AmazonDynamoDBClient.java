/*
 * Stand-in for the AWS SDK's DynamoDB client and the adverts server behind it: the tables live in
 * memory, empty until putItem adds rows, and scan keeps the rows that match a filter of the form
 * "name = :placeholder".
 */
package com.amazonaws.services.dynamodbv2;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ScanRequest;
import com.amazonaws.services.dynamodbv2.model.ScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AmazonDynamoDBClient {

    /**
     * Unlike DynamoDB, which takes full condition expressions, this reads only one equality of an
     * attribute and a placeholder; any other filter throws.
     */
    private static final Pattern EQUALS_FILTER = Pattern.compile("\\s*(\\w+)\\s*=\\s*(:\\w+)\\s*");
    /**
     * Static, so all clients in the process share one set of tables.
     */
    private static final Map<String, List<Map<String, AttributeValue>>> tables = new HashMap<>();

    private Region region;

    public AmazonDynamoDBClient(CognitoCachingCredentialsProvider credentialsProvider) {
    }

    public void setRegion(Region region) {
        this.region = region;
    }

    public void putItem(String tableName, Map<String, AttributeValue> item) {
        synchronized (tables) {
            tables.computeIfAbsent(tableName, name -> new ArrayList<>()).add(item);
        }
    }

    public ScanResult scan(ScanRequest request) {
        String attribute = null;
        AttributeValue wanted = null;
        if (request.getFilterExpression() != null) {
            Matcher matcher = EQUALS_FILTER.matcher(request.getFilterExpression());
            if (!matcher.matches()) {
                throw new IllegalArgumentException("Unsupported filter: " + request.getFilterExpression());
            }
            attribute = matcher.group(1);
            wanted = request.getExpressionAttributeValues().get(matcher.group(2));
        }
        List<Map<String, AttributeValue>> items = new ArrayList<>();
        synchronized (tables) {
            for (Map<String, AttributeValue> item : tables.getOrDefault(request.getTableName(), new ArrayList<>())) {
                if (attribute == null || wanted.equals(item.get(attribute))) {
                    items.add(item);
                }
            }
        }
        return new ScanResult(items);
    }
}
