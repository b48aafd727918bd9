/*
 * Plain holder for a resource group's download directory, name, integer version and md5 name. The
 * values are set through the four-argument constructor or the setters and read back through the
 * getters, and the no-argument constructor leaves the strings null and the version 0.
 */
package com.telrario.qbankill;

public class ResourceGroupInfo {
    private String  downloadDir ;
    private String  groupName ;
    private int  groupVersion ; //版本
    private String  md5Name ;


    public ResourceGroupInfo()
    {

    }

    /**
     * Each argument is stored as given, with no checks, so null values are kept as they are.
     */
    public ResourceGroupInfo(String DownloadDir,String GroupName,int GroupVersion,String Md5Name) {
        downloadDir = DownloadDir;
        groupName = GroupName;
        groupVersion = GroupVersion;
        md5Name = Md5Name;
    }


    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupVersion(int groupVersion) {
        this.groupVersion = groupVersion;
    }

    public int getGroupVersion() {
        return groupVersion;
    }

    public void setMd5Name(String md5Name) {
        this.md5Name = md5Name;
    }

    public String getMd5Name() {
        return md5Name;
    }


}
