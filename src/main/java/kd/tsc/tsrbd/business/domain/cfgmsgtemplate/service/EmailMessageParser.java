/*
 * Fills {variable} placeholders in a template by looking up parameter values, keeping unmatched
 * placeholders as written.
 */
package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邮件模板解析
 */
public class EmailMessageParser implements CfgMessageParser {
    /**
     * Braces enclosing one or more characters with no brace inside; "{}" is not matched, and in
     * "{{a}}" only the inner "{a}" is.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\{([^{}]+)}");

    @Override
    public String parseMessage(String template, Map<String, Object> params, Map<String, String> variableFieldMap) {
        if (template == null) {
            return null;
        }
        Matcher matcher = VARIABLE.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String variable = matcher.group(1);
            // A mapped parameter key is used when the map has the variable; otherwise the variable
            // itself is the key.
            String key = variableFieldMap != null && variableFieldMap.containsKey(variable) ? variableFieldMap.get(variable) : variable;
            Object value = params == null ? null : params.get(key);
            // quoteReplacement keeps $ and \ in values literal; e.g. "Hi {name}" with name = "Li"
            // gives "Hi Li", while a missing value keeps "{name}".
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? matcher.group() : String.valueOf(value)));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}
