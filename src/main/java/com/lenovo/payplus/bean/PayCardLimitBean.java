/*
 * Serializable card-limit entry whose equality and hash depend only on cardLimit, so cardType and
 * isSelected never affect set or map lookups; two entries with null limits are equal and hash to
 * 31. addKey appends "-" plus the key to cardType, which starts empty, so addKey("a") then
 * addKey("b") gives "-a-b".
 */
package com.lenovo.payplus.bean;

import java.io.Serializable;

public class PayCardLimitBean
        implements Serializable
{
    public String cardLimit;
    public String cardType = "";
    public boolean isSelected;

    public PayCardLimitBean(String cardLimit)
    {
        this.cardLimit = cardLimit;
    }

    public void addKey(String key)
    {
        this.cardType = this.cardType + "-" + key;
    }

    @Override
    public boolean equals(Object object)
    {
        if (this == object) {
            return true;
        }
        if (object == null) {
            return false;
        }
        if (PayCardLimitBean.class != object.getClass()) {
            return false;
        }
        PayCardLimitBean other = (PayCardLimitBean)object;
        if (this.cardLimit == null)
        {
            if (other.cardLimit != null) {
                return false;
            }
        }
        else if (!this.cardLimit.equals(other.cardLimit)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        return 31 + (this.cardLimit == null ? 0 : this.cardLimit.hashCode());
    }
}
