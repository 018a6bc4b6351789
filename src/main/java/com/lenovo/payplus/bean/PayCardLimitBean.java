package com.lenovo.payplus.bean;

import java.io.Serializable;

/**
 * Equality and hash use only cardLimit. cardType and isSelected are ignored, so two beans with the
 * same limit collide in sets and maps.
 */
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

    /**
     * cardType starts empty, so keys "a" then "b" give "-a-b" with a leading dash.
     */
    public void addKey(String key)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(this.cardType);
        builder.append("-");
        builder.append(key);
        this.cardType = builder.toString();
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
        String str = this.cardLimit;
        int i;
        if (str == null) {
            i = 0;
        } else {
            i = str.hashCode();
        }
        return 31 + i;
    }
}
