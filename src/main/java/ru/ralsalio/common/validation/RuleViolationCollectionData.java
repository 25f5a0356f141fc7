/*
 * Extends the basic violation data (message key plus arguments) with the name of the checked
 * field, a message key for the related collection, and the list of per-item violations found in
 * it. The constructor copies the given items into a list owned by this object. Equality and hash
 * code also include the parent's key and arguments.
 */
package ru.ralsalio.common.validation;

import java.util.ArrayList;
import java.util.List;

import lombok.EqualsAndHashCode;
import org.springframework.util.Assert;

/** Правило валидации коллекции, связанное с оборванными связями */
@EqualsAndHashCode(callSuper = true)
public class RuleViolationCollectionData extends RuleViolationData {
    /** Название поля, по котрому происходило проверка */
    private final String fieldName;

    /** Название коллекции связи, оборванной из-за проверки поля fieldName */
    private final String relationMsgKey;

    /** Коллекция оборванных связей */
    private final List<CollectionItemRuleViolation> relationViolations = new ArrayList<>();

    public RuleViolationCollectionData(
            String messageKey,
            Object[] messageValues,
            String fieldName,
            String relationMsgKey,
            List<CollectionItemRuleViolation> relationViolations) {

        super(messageKey, messageValues);

        // A null list is rejected here with Spring's IllegalArgumentException; fieldName and
        // relationMsgKey are not checked and may be null.
        Assert.notNull(relationViolations, "relationViolations is null");
        this.fieldName = fieldName;
        this.relationMsgKey = relationMsgKey;
        // Copying the items means later changes to the caller's list do not show up here; the item
        // objects themselves are shared.
        this.relationViolations.addAll(relationViolations);
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getRelationMsgKey() {
        return relationMsgKey;
    }

    /**
     * This returns the internal list itself, so callers can change this object's contents through
     * it.
     */
    public List<CollectionItemRuleViolation> getRelationViolations() {
        return relationViolations;
    }
}
