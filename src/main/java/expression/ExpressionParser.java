/*
 * Turns an expression string into a tree of lambdas. parse resets the position and descends
 * through parseSum, parseProduct, parseUnary and parsePrimary, each lower level binding tighter.
 * Every node recomputes from its children when evaluate is called. All parsing state is pos, so
 * one instance parses one string at a time.
 */
package expression;

/**
 * Recursive-descent parser of the match game's expressions: numbers, + - * /, ^, sqrt and
 * parentheses with the usual precedence. parse() builds a tree that evaluate() computes.
 */
public class ExpressionParser {

    /** A parsed expression. */
    public interface Node {
        double evaluate();
    }

    private final String text;
    private int pos;

    public ExpressionParser(String text) {
        this.text = text;
    }

    /** Throws IllegalArgumentException when the text is not a whole expression. */
    public Node parse() {
        pos = 0;
        Node node = parseSum();
        skipSpaces();
        // Leftover characters, such as the ")" in "1+2)", make the whole text invalid rather than
        // being ignored.
        if (pos < text.length()) throw error();
        return node;
    }

    private Node parseSum() {
        Node left = parseProduct();
        while (true) {
            // Copying left into l gives each lambda its own effectively final operand. Rebinding
            // left in the loop makes the operators left-associative: "8 - 3 - 2" is (8 - 3) - 2 =
            // 3.
            Node l = left;
            if (eat('+')) {
                Node r = parseProduct();
                left = () -> l.evaluate() + r.evaluate();
            } else if (eat('-')) {
                Node r = parseProduct();
                left = () -> l.evaluate() - r.evaluate();
            } else {
                return left;
            }
        }
    }

    private Node parseProduct() {
        Node left = parseUnary();
        while (true) {
            Node l = left;
            if (eat('*')) {
                Node r = parseUnary();
                left = () -> l.evaluate() * r.evaluate();
            } else if (eat('/')) {
                Node r = parseUnary();
                left = () -> l.evaluate() / r.evaluate();
            } else {
                return left;
            }
        }
    }

    private Node parseUnary() {
        if (eat('-')) {
            Node operand = parseUnary();
            return () -> -operand.evaluate();
        }
        Node base = parsePrimary();
        // Exponents recurse through parseUnary, so "2^3^2" is 2^9 = 512. A leading minus wraps the
        // whole power, so "-2^2" is -4.
        if (eat('^')) {
            Node exponent = parseUnary();
            return () -> Math.pow(base.evaluate(), exponent.evaluate());
        }
        return base;
    }

    private Node parsePrimary() {
        skipSpaces();
        if (eat('(')) {
            Node inner = parseSum();
            if (!eat(')')) throw error();
            return inner;
        }
        if (text.startsWith("sqrt", pos)) {
            // sqrt takes a single primary: "sqrt4*2" is sqrt(4) * 2 = 4, while "sqrt(9+16)" is 5.
            pos += 4;
            Node operand = parsePrimary();
            return () -> Math.sqrt(operand.evaluate());
        }
        int start = pos;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) pos++;
        if (start == pos) throw error();
        // A run like "1.2.3" passes the scan but makes parseDouble throw NumberFormatException,
        // which is itself an IllegalArgumentException.
        double value = Double.parseDouble(text.substring(start, pos));
        return () -> value;
    }

    private boolean eat(char c) {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("Cannot read \"" + text + "\" at " + pos);
    }
}
