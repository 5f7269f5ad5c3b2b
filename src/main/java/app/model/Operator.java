/*
 * Mutable holder pairing an operator string with the list of CountryModel entries offered under
 * it, with no logic beyond its getters and setters.
 */
package app.model;

import java.util.List;

public class Operator {
    private List<CountryModel> countries;
    private String operator;

    public List<CountryModel> getCountries() {
        return countries;
    }

    public String getOperator() {
        return operator;
    }

    public void setCountries(List<CountryModel> countries) {
        this.countries = countries;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }
}
