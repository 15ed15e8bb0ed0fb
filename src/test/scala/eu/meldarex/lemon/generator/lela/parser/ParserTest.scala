/*
 * Checks the LELA rule parser by reading text through a StringReader and comparing the resulting
 * LelaRule values with hand-built expected ones. A rule is a graph, then ontology classes, then
 * one node, then constituents, separated by slashes and ended by a dot. Most documents start with
 * the prefixes text, because prefix bindings do not carry over between parse calls.
 */
package eu.meldarex.lemon.generator.lela.parser

import java.io.StringReader
import java.net.URI
import org.junit.Assert._
import org.junit.Test
import scala.collection.JavaConverters._
import scalasemweb.rdf.model._

class ParserTest {

  private val lemonNs = "http://www.monnet-project.eu/lemon#"
  private val prefixes = "@prefix lemon: <" + lemonNs + "> .\n@prefix p: <http://x/> .\n"

  /**
   * The parser returns a Java list, so it is converted here to let assertEquals compare it with
   * Scala Lists.
   */
  private def parse(doc: String): List[LelaRule] = LelaParser.parse(new StringReader(doc)).asScala.toList
  private def p(name: String): NamedNode = ("http://x/" + name).uri
  /**
   * A graph with an empty child map, as the parser produces for a node with no bracketed part.
   */
  private def leaf(node: NamedNode) = LelaGraph(node, Map())

  @Test def parsesDirectivesCommentsAndRules(): Unit = {
    val rules = parse(prefixes + "@base <http://b/> .\n# a comment\n" +
      "p:S [ lemon:constituent ?x, p:VP [ lemon:constituent ?y ] ] / p:A, :B / p:F / *, p:a -> p:b, p:c -> p:d (?x) .\n" +
      "?r / :C / :F / ?y(\"form\"), p:e .\n")
    val constituent = (lemonNs + "constituent").uri
    assertEquals(List(
      LelaRule(LelaGraph(p("S"), Map(constituent -> List(leaf(LelaVariable("x", None)),
        LelaGraph(p("VP"), Map(constituent -> List(leaf(LelaVariable("y", None)))))))),
        List(p("A"), "http://b/B".uri), p("F"),
        List(OtherComponents(), ArgumentStatement(p("a"), p("b"), None),
          ArgumentStatement(p("c"), p("d"), Some(LelaVariable("x", None))))),
      LelaRule(leaf(LelaVariable("r", None)), List("http://b/C".uri), "http://b/F".uri,
        List(LelaVariable("y", Some("form")), ResourceConstituent(p("e"))))), rules)
  }

  @Test def reportsBadInput(): Unit = {
    // The missing ] makes the parser fail, and its message is expected to end with the input that
    // follows the failure point.
    val error = try { parse(prefixes + "p:S [ p:c p:N / p:Class / p:Frame / * ."); null }
      catch { case e: RuntimeException => e }
    assertTrue(error.getMessage, error.getMessage.endsWith(" @ / p:Class / p:Frame "))

    def undeclared(doc: String): String =
      try { parse(doc); null } catch { case e: LelaParser.NameSpaceException => e.getMessage }
    assertEquals("q", undeclared(prefixes + "q:S / p:C / p:F / * ."))

    // Bindings of one call are unknown to the next: a prefix fails, and :name falls back to RDF.base.
    assertEquals(Nil, parse("@prefix q: <http://q/> .\n@base <http://b/> ."))
    assertEquals("q", undeclared("q:S / :C / :F / * ."))
    // With no @base, RDF.base has an empty URI, so :S resolves to the bare relative URI S.
    assertEquals(RDF.base & "S", parse(":S / :C / :F / * .").head.graph.res)
  }

  @Test def givesTheJavaView(): Unit = {
    val rule = parse(prefixes + "p:S [ lemon:constituent p:NP [ <" + lemonNs + "constituent> p:N ], p:VP ] " +
      "/ p:A, p:B / p:F / p:a -> p:b, p:c -> p:d (?v), ?w, ?f(\"form\") .").head
    // The inner predicate is written as a full URI, yet it matches lemon.constituent, because
    // URIRef equality compares only the URI.
    val graphs = rule.graph.mapJ.get(lemon.constituent).asScala.toList
    assertEquals(List(LelaGraph(p("NP"), Map(lemon.constituent -> List(leaf(p("N"))))), leaf(p("VP"))), graphs)
    assertEquals(List(leaf(p("N"))), graphs.head.mapJ.get(lemon.constituent).asScala.toList)
    assertEquals(List(p("A"), p("B")), rule.ontologyClassJ.asScala.toList)
    // The pattern throws MatchError if the count or kinds of constituents differ.
    val List(plain: ArgumentStatement, withVariable: ArgumentStatement, w: LelaVariable, f: LelaVariable) =
      rule.constituentsJ.asScala.toList
    assertNull(plain.variableJ)
    assertEquals(LelaVariable("v", None), withVariable.variableJ)
    assertNull(w.formJ)
    assertEquals("form", f.formJ)
    assertEquals(URI.create("var:w"), w.uri)
  }

  @Test def programPrintsTheRulesOfRulesEnLela(): Unit = {
    val out = new java.io.ByteArrayOutputStream
    Console.withOut(out) { LelaParserTest.main(Array()) }
    val printed = out.toString("UTF-8")
    // The escaped parenthesis counts each printed LelaRule(...) value, one per rule.
    assertEquals(3, "LelaRule\\(".r.findAllIn(printed).size)
    assertTrue(printed, printed.contains("lexinfo:TransitiveFrame"))
  }
}
