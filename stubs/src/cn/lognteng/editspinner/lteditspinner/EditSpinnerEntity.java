// Stand-in for LTEditSpinner's cn.lognteng.editspinner.lteditspinner.EditSpinnerEntity (no
// registry serves it): an entry with an id and the name it shows.
package cn.lognteng.editspinner.lteditspinner;

public class EditSpinnerEntity {
    private final int mId;
    private final String mName;

    public EditSpinnerEntity(int id, String name) {
        mId = id;
        mName = name;
    }

    public int getId() {
        return mId;
    }

    @Override
    public String toString() {
        return mName;
    }
}
