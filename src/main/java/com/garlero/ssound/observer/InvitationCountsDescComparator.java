/*
 * Orders contact entities by inviteHimCount, highest first: counts 5 and 2 give -1, equal counts
 * give 0, and objects that are not ContactEntity fail the cast.
 */
package com.garlero.ssound.observer;

import com.garlero.ssound.entity.ContactEntity;

import java.util.Comparator;

class InvitationCountsDescComparator implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {
        int result = 0;

        ContactEntity leftEntity = (ContactEntity) lhs;
        ContactEntity rightEntity = (ContactEntity) rhs;

        if (leftEntity.inviteHimCount > rightEntity.inviteHimCount)
            result = -1;
        if (leftEntity.inviteHimCount < rightEntity.inviteHimCount)
            result = 1;

        return result;
    }
}
