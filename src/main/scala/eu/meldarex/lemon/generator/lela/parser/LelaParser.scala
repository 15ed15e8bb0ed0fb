/*
 * Parses a text of rules into a Java list of LelaRule values with Scala parser combinators. parse
 * builds a fresh Parser, runs lelaDoc over the whole reader, then deparse drops every statement
 * result that is not a rule. Directives update the parser's namespaces map while parsing runs, so
 * a prefix must be declared before any qualified name that uses it. A rule has a graph, an
 * ontology list, a frame and constituents, divided by slashes and ended by a period. Parse
 * failures become RuntimeExceptions.
 */
package eu.meldarex.lemon.generator.lela.parser

import java.io.Reader
import scala.util.parsing.combinator.JavaTokenParsers
import scalasemweb.rdf.model._
import java.util.Random
import scala.collection.JavaConversions._

object LelaParser {

  private[LelaParser] val rand = new Random();

  /**
   * The Scala buffer is returned as a java.util.List through the JavaConversions implicits.
   */
  def parse(in: Reader): java.util.List[LelaRule] = {
    val parser = new Parser;
    val parseResult = parser.parseAll(parser.lelaDoc, in)
    parseResult match {
      case parser.Success(list, _) => deparse(list).toBuffer[LelaRule]
      case parser.Failure(msg, next) => {
        // The message ends with up to 20 characters of the input that follows the failure point.
        throw new RuntimeException(msg + " @ " + getNextN(20, next))
      }
      case _ => throw new RuntimeException("Unexpected parse result")
    }
  }

  /**
   * Collects up to n characters by recursing on rest, stopping early at end of input, where it
   * yields an empty string.
   */
  private def getNextN(n: Int, in: scala.util.parsing.input.Reader[Char]): String = {
    if (n > 0 && !in.atEnd) {
      in.first + getNextN(n - 1, in.rest)
    } else {
      "";
    }
  }

  // Keeps only the rules; directives and comments yield other values
  private def deparse(ps: List[Any]): List[LelaRule] = {
    ps.flatMap {
      case c: LelaRule => Some(c)
      case _ => None
    }
  }

  private[LelaParser] final case class Collection(elems: List[Any])

  class Parser extends JavaTokenParsers {

    var namespaces: Map[String, NameSpace] = Map();

    val pnChars = "[A-Za-z%0-9\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u02FF\u0370-\u037D\u037F-\u1FFF\u200C-\u200D\u2070-\u218F\u2C00-\u2FEF\u3001-\uD7FF\uF900-\uFDCF\uFDF0-\uFFFD]";
    val nameChars = "[A-Za-z_%0-9\u00B7\u0300-\u036F\u203F-\u2040\u00B7\u0300-\u036F\u203F-\u2040\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u02FF\u0370-\u037D\u037F-\u1FFF\u200C-\u200D\u2070-\u218F\u2C00-\u2FEF\u3001-\uD7FF\uF900-\uFDCF\uFDF0-\uFFFD\\-]";
    val nameStartChar = "[A-Z_a-z\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u02FF\u0370-\u037D\u037F-\u1FFF\u200C-\u200D\u2070-\u218F\u2C00-\u2FEF\u3001-\uD7FF\uF900-\uFDCF\uFDF0-\uFFFD]";
    val prefixStartChar = "[A-Za-z\u00C0-\u00D6\u00D8-\u00F6\u00F8-\u02FF\u0370-\u037D\u037F-\u1FFF\u200C-\u200D\u2070-\u218F\u2C00-\u2FEF\u3001-\uD7FF\uF900-\uFDCF\uFDF0-\uFFFD]";

    def lelaDoc: Parser[List[Any]] = statement*
    /**
     * Directives and rules need a closing period; comments do not, and their matched text is
     * dropped later by deparse.
     */
    def statement: Parser[Any] = (directive <~ ".") | (lelaStat <~ ".") | comment
    def directive = prefixID | base
    def prefixID = ("@prefix" ~> prefixString.? ~ (":" ~> uriString)) ^^ {
      case x ~ s =>
        // A prefix with no name is stored under the empty key, the same key @base writes, so the
        // later of the two wins.
        namespaces += (x.getOrElse("") -> new NameSpace(x.getOrElse(""), s))
    }
    def base = ("@base" ~> uriString) ^^ {
      case s => namespaces += ("" -> new NameSpace("", s))
    }
    /**
     * For example, "?x / :A / :F / * ." gives a graph for ?x with no predicates, ontology [:A],
     * frame :F and one OtherComponents constituent.
     */
    def lelaStat = graphBlock ~ ontologyBlock ~ frameBlock ~ constBlock ^^ {
      case g ~ o ~ f ~ c => LelaRule(g, o, f, c)
    }
    def graphBlock: Parser[LelaGraph] = graph <~ "/"
    def graph: Parser[LelaGraph] = namedNodeOrVar ~ blankNodePreds.? ^^ {
      case node ~ Some(blankNodePreds) => LelaGraph(node, blankNodePreds)
      case node ~ None => LelaGraph(node, Map())
    }
    def ontologyBlock = repsep(resource, ",") <~ "/"
    def frameBlock = resource <~ "/"
    def constBlock = repsep(constituent, ",")
    /**
     * The ^^ binds only to the last alternative, so only plain resources are wrapped, while
     * variables stay LelaVariable. argStat is tried before variable and resource.
     */
    def constituent = rest | argStat | variable | resource ^^ { r => ResourceConstituent(r) }
    def rest = "*" ^^^ new OtherComponents
    /**
     * The parenthesised node or variable after the target resource is optional.
     */
    def argStat = (resource <~ "->") ~ resource ~ ("(" ~> namedNodeOrVar <~ ")").? ^^ {
      case a ~ b ~ c => ArgumentStatement(a, b, c)
    }
    def blankNodePreds = "[" ~> predicateObjectList <~ "]"

    /**
     * If a predicate appears twice, toMap keeps only its last object list.
     */
    def predicateObjectList: Parser[Map[NamedNode, List[LelaGraph]]] = repsep(resource ~ objectList, ";") ^^ {
      case list => (for (pred ~ obj <- list) yield {
        pred -> obj
      }).toMap
    }
    def objectList = repsep(graph, ",")
    def comment = ("""#([^\n])*""".r)

    def namedNodeOrVar: Parser[NamedNode] = resource | variable

    def resource: Parser[NamedNode] = uriref | qname

    // A variable may carry a quoted form in brackets; the quotes are stripped
    def variable = ("?" ~> """[a-zA-Z0-9]+""".r) ~ ("(" ~> "\"[^\"]+\"".r <~ ")").? ^^ {
      case s ~ Some(y) => LelaVariable(s, Some(y.substring(1, y.length - 1)))
      case s ~ None => LelaVariable(s, None)
    }

    def qname: Parser[QName] = (prefixName.? <~ ":") ~ name ^^ {
      case Some(ns) ~ name => (ns & name)
      // With no prefix, the empty-key namespace is used, or RDF.base if none was declared.
      case None ~ name => (namespaces.getOrElse("", RDF.base) & name)
    }

    def uriref: Parser[URIRef] = "<" ~> relativeURI <~ ">" ^^ { case s => s.uri }
    def uriString: Parser[String] = "<" ~> relativeURI <~ ">"
    def name = (nameStartChar + nameChars + "*").r
    def prefixString: Parser[String] = (prefixStartChar + pnChars + "*").r
    /**
     * The prefix must already be declared, otherwise parsing throws NameSpaceException.
     */
    def prefixName: Parser[NameSpace] = (prefixStartChar + pnChars + "*").r ^^ {
      case s =>
        if (namespaces.contains(s)) {
          namespaces(s)
        } else {
          throw new NameSpaceException(s);
        }
    }
    /**
     * Excludes angle brackets, so a match stops at the closing ">".
     */
    def relativeURI = """[^ <>{}\|^`\\]+""".r

    /**
     * Each object yields a triple from subject and predicate, followed by that object's own nested
     * triples.
     */
    private def makeTriple(subject: Resource, predObjs: List[NamedNode ~ List[(Value, List[Triple])]]): List[Triple] = {
      predObjs.flatMap {
        case pred ~ objs => objs.flatMap {
          case (obj, triples) => Triple(subject, pred, obj) :: triples
        }
      }
    }

  }
  class NameSpaceException(str: String) extends RuntimeException(str);

}

object LelaParserTest {
  def main(args: Array[String]) {
    // The rule file is read from a relative path, so it resolves against the working directory.
    val out = LelaParser.parse(new java.io.FileReader("rules/en.lela"))
    println(out);
  }
}
