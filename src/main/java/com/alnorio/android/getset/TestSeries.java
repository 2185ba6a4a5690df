package com.alnorio.android.getset;

/**
 * Holds one test series entry as thirteen strings passed to the constructor in a fixed order; only
 * id, name, image, price and access can be read back.
 */
public class TestSeries {
    String id, name, sector_id, test_id, course_id, image, price, payment, status, delete_status,
            school_id, ref_code, access;

    /**
     * Every argument is a String, so swapping two, such as price and payment, still compiles;
     * callers must keep this exact order.
     */
    public TestSeries(String id, String name, String sector_id, String test_id, String course_id,
                      String image, String price, String payment, String status, String delete_status,
                      String school_id, String ref_code, String access) {
        this.id = id;
        this.name = name;
        this.sector_id = sector_id;
        this.test_id = test_id;
        this.course_id = course_id;
        this.image = image;
        this.price = price;
        this.payment = payment;
        this.status = status;
        this.delete_status = delete_status;
        this.school_id = school_id;
        this.ref_code = ref_code;
        this.access = access;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
    public String getPrice() { return price; }
    /**
     * Kept as text, so callers compare the string rather than a boolean.
     */
    public String getAccess() { return access; }
}
