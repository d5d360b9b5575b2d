/*
 * Holds a team summary read from JSON, with helpers over its raw string fields: whether the item
 * list holds an item coded "dome", the area as display text, whether the team is closed, and
 * whether two teams share a flag. setDefaultValues fills in the flag and both timestamps so
 * callers can read them without null checks.
 */
package io.takers.android.parseJsonEntities.requestReplyEntities;

import com.google.gson.annotations.SerializedName;

import io.takers.android.globals.AppUtils;
import io.takers.android.parseJsonEntities.requestReplyEntities.base.JsonEntity;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class TeamShallowEntity extends JsonEntity {

    public String  name;
    private String area;
    public String  opened;
    public String  openedMinXp;
    public String  wins;
    public String  teamId;
    public String  country;
    public String  color;
    public FileObject flag;
    /**
     * Gson fills this list from the JSON key "arsenal".
     */
    @SerializedName("arsenal")
    public List<ItemEntity> items;
    public Date    createdAt;
    public Date    updatedAt;
    public int teamPoints;
    public int memberCount;
    public int     position;
    public boolean isMember;

    @Override
    public TeamShallowEntity setDefaultValues() {
        flag = new FileObject();
        createdAt = new Date();
        updatedAt = new Date();
        return this;
    }

    public boolean hasDome() {
        if (items==null)
            return false;
        for (ItemEntity itemEntity : items)
            if (itemEntity.itemCode.equals("dome"))
                return true;
        return false;
    }

    public String getAreaFormatted() {
        // An empty area yields the literal "0.0"; otherwise the string is parsed and passed to the
        // shared formatter.
        return AppUtils.isEmpty(area)?"0.0":AppUtils.formatFloat(AppUtils.parseFloatSafe(area));
    }

    public String getArea() {
        // The pattern "######.#" keeps at most one decimal and drops a trailing zero, so 12.34
        // gives "12.3" and 12.0 gives "12". The decimal separator follows the default locale.
        return AppUtils.isEmpty(area)?"0.0": new DecimalFormat("######.#").format(AppUtils.parseFloatSafe(area));
    }

    public boolean isClosed() {
        // Only the exact string "1" counts as open; null or any other value, such as "true",
        // counts as closed.
        return opened==null||!opened.equals("1");
    }

    public boolean hasSameFlag(TeamShallowEntity team) {
        // Returns false when this team has no flag or the other team is null; otherwise
        // FileObject.equals decides.
        return flag != null&&team != null&&flag.equals(team.flag);
    }
}
