/*
 * Keeps a list of per-device firmware records keyed by serial number, each with a current version
 * and an updated version. setValue is the write path: it overwrites matching or empty records and
 * appends a new record only when none was touched. The inner FirmwareBean is a different class
 * from the top-level FirmwareBean in the same package and shadows it inside this class.
 */
package com.torbelio.voice.mobile.entry;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FirmwareInfoBean implements Serializable {
    /**
     * Starts empty rather than null, so setValue can iterate at once; setFirmwareBeanList replaces
     * the list instead of merging into it.
     */
    private List<FirmwareBean> firmwareBeanList = new ArrayList<>();

    public static final String KEY_VERSION = "key_version";
    public static final String KEY_UPDATED_VERSION = "key_updated_version";

    public List<FirmwareBean> getFirmwareBeanList() {
        return firmwareBeanList;
    }

    public void setFirmwareBeanList(List<FirmwareBean> firmwareBeanList) {
        this.firmwareBeanList = firmwareBeanList;
    }

    /**
     * Takes value[0] as the serial number and value[1] as the version. For a known key, every path
     * writes both values, so fewer than two values throws ArrayIndexOutOfBoundsException. A null
     * key throws NullPointerException at the switch, and an unknown key changes nothing.
     */
    public void setValue(String key, String... value) {
        boolean canAdd = true;
        switch (key) {
            case KEY_VERSION: {
                // There is no break, so every free record and every record with the same serial is
                // overwritten. Example: with [{sn A, version 1}], setValue(KEY_VERSION, "B", "2")
                // finds that A does not match, canAdd stays true, and {B, 2} is appended.
                for (FirmwareBean firmwareBean : firmwareBeanList) {
                    // A record with neither a serial nor a version counts as a free slot and is
                    // claimed for this serial.
                    if (TextUtils.isEmpty(firmwareBean.getSn()) && TextUtils.isEmpty(firmwareBean.getVersion())) {
                        firmwareBean.setSn(value[0]);
                        firmwareBean.setVersion(value[1]);
                        canAdd = false;
                    } else if (firmwareBean.getSn().equals(value[0])) {
                        firmwareBean.setSn(value[0]);
                        firmwareBean.setVersion(value[1]);
                        canAdd = false;
                    }
                }

                // canAdd is still true only if no record was claimed or updated in the loop above.
                if (canAdd) {
                    FirmwareBean firmwareBean = new FirmwareBean();
                    firmwareBean.setSn(value[0]);
                    firmwareBean.setVersion(value[1]);
                    firmwareBeanList.add(firmwareBean);
                }
                break;
            }
            case KEY_UPDATED_VERSION: {
                for (FirmwareBean firmwareBean : firmwareBeanList) {
                    // The free-slot test here checks updatedVersion, not version. Continuing the
                    // example, setValue(KEY_UPDATED_VERSION, "B", "3") skips A, sets
                    // updatedVersion 3 on B and appends nothing.
                    if (TextUtils.isEmpty(firmwareBean.getSn()) && TextUtils.isEmpty(firmwareBean.getUpdatedVersion())) {
                        firmwareBean.setSn(value[0]);
                        firmwareBean.setUpdatedVersion(value[1]);
                        canAdd = false;
                    } else if (firmwareBean.getSn().equals(value[0])) {
                        firmwareBean.setSn(value[0]);
                        firmwareBean.setUpdatedVersion(value[1]);
                        canAdd = false;
                    }
                }

                if (canAdd) {
                    FirmwareBean firmwareBean = new FirmwareBean();
                    firmwareBean.setSn(value[0]);
                    firmwareBean.setUpdatedVersion(value[1]);
                    firmwareBeanList.add(firmwareBean);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public String toString() {
        return "FirmwareInfoBean{" +
                "firmwareBeanList=" + firmwareBeanList +
                '}';
    }

    /**
     * Non-static inner class, so the records that setValue creates are bound to this
     * FirmwareInfoBean. Its fields are package-private and can be read directly within the
     * package.
     */
    public class FirmwareBean implements Serializable {
        String sn;
        String updatedVersion;
        String version;

        public String getSn() {
            return sn;
        }

        public String getUpdatedVersion() {
            return updatedVersion;
        }

        public String getVersion() {
            return version;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setUpdatedVersion(String updatedVersion) {
            this.updatedVersion = updatedVersion;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        @Override
        public String toString() {
            return "FirmwareBean{" +
                    "sn='" + sn + '\'' +
                    ", version='" + version + '\'' +
                    ", updatedVersion='" + updatedVersion + '\'' +
                    '}';
        }
    }
}
